/*
 * Pins how JsonUtils turns a reply of reCode, codeTxt and data into a Result: numbers come back as
 * strings, parseResult keeps data only when the reply counts as a success, and parseResultList
 * reads data whatever the code.
 */
package com.oblania.speedDocUserApp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.oblania.speedDocUserApp.bean.RegisterBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.LevelsBean;

import java.util.List;

import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void parseResultReadsDataOnlyOnSuccess() {
        // reCode arrives as the number 201 and baseId as 7; both read back as strings, and 201
        // counts as success.
        Result<RegisterBean> ok = JsonUtils.parseResult(
                "{\"reCode\":201,\"codeTxt\":\"\",\"data\":{\"token\":\"t1\",\"baseId\":7}}", RegisterBean.class);
        assertEquals("201", ok.reCode);
        assertEquals("t1", ok.data.token);
        assertEquals("7", ok.data.baseId);

        Result<RegisterBean> refused = JsonUtils.parseResult(
                "{\"reCode\":\"400\",\"codeTxt\":\"密码错误\",\"data\":{\"token\":\"t1\"}}", RegisterBean.class);
        assertEquals("密码错误", refused.codeTxt);
        // With reCode "400" the message text is kept but data is dropped, even though the reply
        // carried one.
        assertNull(refused.data);
    }

    @Test
    public void parseResultListReadsDataWhateverTheCode() {
        Result<List<LevelsBean>> list = JsonUtils.parseResultList(
                "{\"reCode\":\"500\",\"codeTxt\":\"x\",\"data\":[{\"id\":3,\"name\":\"主任医师\"}]}", LevelsBean.class);
        assertEquals(1, list.data.size());
        assertEquals("主任医师", list.data.get(0).name);
    }

    @Test(expected = NullPointerException.class)
    public void parseResultListNeedsData() {
        // With no data key at all, parseResultList throws NullPointerException instead of giving
        // an empty list.
        JsonUtils.parseResultList("{\"reCode\":\"201\",\"codeTxt\":\"\"}", LevelsBean.class);
    }
}
