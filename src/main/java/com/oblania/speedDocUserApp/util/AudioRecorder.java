/*
 * Records microphone audio to a fixed file path through one MediaRecorder that exists only between
 * start and stop. Until start is called, stop and getVolume do nothing. stop always releases the
 * recorder and clears the field, so the same object can be started again. The file itself is left
 * in place; deleteRecord removes it separately.
 */
package com.oblania.speedDocUserApp.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音：把麦克风的声音以 AMR_NB 格式录到构造时给出的 .amr 文件中（与 AudioPlayer 对应）。
 */
public class AudioRecorder {

    private final String filePath;
    private MediaRecorder recorder;

    public AudioRecorder(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 开始录音
     */
    public void start() throws IOException {
        // The setters run in the order MediaRecorder requires: source, output format, encoder,
        // output file, then prepare before start.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);
        recorder.prepare();
        recorder.start();
    }

    /**
     * 停止录音并释放录音机。没有开始录音时什么也不做。
     */
    public void stop() throws IOException {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录音时间太短（还没有数据）时 stop 会失败
            e.printStackTrace();
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 自上次调用以来的最大振幅（0~32767），没有在录音时为 0。
     */
    public int getVolume() {
        return recorder == null ? 0 : recorder.getMaxAmplitude();
    }

    /**
     * 删除一个本地录音文件。path 为 null 或不是本地文件（如服务器上的地址）时什么也不做。
     */
    public static void deleteRecord(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
