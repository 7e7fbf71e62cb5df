/*
 * Lists hospitals as rows with a check box and a name, in a display mode set by setMode. In mode
 * 17 the user ticks rows freely, and every change posts the whole selected list through EventBus.
 * In every other mode the box cannot be clicked and only marks the row at selectedPosition. Rows
 * read the list given to setHospitals, and setSelectedPosition redraws the list to move the marked
 * row.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.HospitalListBean;
import com.oblania.speedDocUserApp.runtime.EventBus;
import com.oblania.speedDocUserApp.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HospitalVisitCardAdapter extends BaseListAdapter<HospitalListBean.HospitalDataBean> {
    private final static String TAG=HospitalVisitCardAdapter.class.getSimpleName();
    /**
     * -1 marks no row; any index outside the list also ticks nothing.
     */
    private int selectedPosition = -1;
    private int mode;
    private List<HospitalListBean.HospitalDataBean> hospitals;
    /**
     * Changes only through the user's ticks in mode 17; contains and remove find hospitals through
     * the bean's equals.
     */
    private List<HospitalListBean.HospitalDataBean> selectedHospitals=new ArrayList<>();

    public HospitalVisitCardAdapter(Context context, List<HospitalListBean.HospitalDataBean> items) {
        super(context, items);
    }

    public void setHospitals(List<HospitalListBean.HospitalDataBean> hospitals) {
        super.updateItems(hospitals);
        this.hospitals = hospitals;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HospitalViewHolder holder = null;
        if (convertView == null) {
            holder = new HospitalViewHolder();
            convertView = inflater.inflate(R.layout.item_add_hospital_visit_card, null);
            holder.checkBox = convertView.findViewById(R.id.item_add_hospital_visit_card_img);
            holder.name = convertView.findViewById(R.id.item_add_hospital_visit_card_name);
            convertView.setTag(holder);
        } else {
            holder = (HospitalViewHolder) convertView.getTag();
        }
        // Reads the list set by setHospitals, not the one given to the constructor.
        final HospitalListBean.HospitalDataBean hospital = hospitals.get(position);
        // Modes 17 and 94 show the hospitalName field; every other mode shows name.
        if (mode == 17||mode==94) {
            holder.name.setText(hospital.hospitalName);
            if (mode == 17) {
                // The recycled row's listener is taken off while the default card is ticked, so
                // the tick does not put that card into the delete selection.
                holder.checkBox.setOnCheckedChangeListener(null);
                // Only the row at selectedPosition starts ticked. Because the listener is off,
                // this does not touch selectedHospitals, so a hospital the user ticked stays
                // selected after its row is rebound.
                if(selectedPosition==position){
                    LogUtils.info(TAG, "选中了当前item");
                    holder.checkBox.setChecked(true);
                }else{
                    holder.checkBox.setChecked(false);
                }
                // A fresh listener acts on this row's hospital: the user's tick adds or removes
                // it and notifies observers.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The contains checks keep each hospital in the list at most once,
                            // even if the same state is reported twice.
                            if (!selectedHospitals.contains(hospital)) {
                                selectedHospitals.add(hospital);
                            }
                        } else {
                            if (selectedHospitals.contains(hospital)){
                                selectedHospitals.remove(hospital);
                            }
                        }
                        // Observers receive this same list object on every change, not a copy.
                        EventBus.getInstance().notifyObservers(selectedHospitals);
                    }
                });
            } else {
                // The box cannot be clicked here, so its tick follows setSelectedPosition alone.
                holder.checkBox.setClickable(false);
                if (selectedPosition == position) {
                    LogUtils.info(TAG, "选中了当前item");
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
        } else {
            holder.checkBox.setClickable(false);
            holder.name.setText(hospital.name);
            if(selectedPosition==position){
                LogUtils.info(TAG,"选中了当前item");
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }

        }
        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        LogUtils.info(TAG, "select:" + selectedPosition);
        // Redraws every visible row so the old mark clears and the new one shows.
        notifyDataSetChanged();
    }

    /**
     * 就诊卡ViewHolder
     */
    private class HospitalViewHolder {
        private CheckBox checkBox;
        private TextView name;
    }
}
