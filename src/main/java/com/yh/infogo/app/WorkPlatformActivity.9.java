package com.yh.infogo.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.TraffLightRedToGreen;
import com.yh.infogo.app.model.TraffRuleIn;
import com.yh.infogo.app.model.TraffRuleLightPole;
import com.yh.infogo.app.model.TraffRuleLightRed;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkPlatformActivity extends Activity implements MapOpInterface, MenuClickInterface {

    private MatrixImageView map;
    private String selectRobotPointInput;
    /**
     * The red-light row currently in resume-green selection mode. Its tag is the TraffRuleLightRed
     * it edits.
     */
    private View curr_traff_set_light_red;

    /**
     * Called after the light order at a point has been changed, so the caller can redraw.
     */
    interface lightSeqChangeInterface {
        void change();
    }

    private void createTraffCtlPoleLightRedCtlLine(final TraffRuleIn myRuleIn, final TraffRuleLightPole pole, LinearLayout traff_set_light_red_line) {
        List<TrafficLight> tls = null;
        // The pole sits at one end of its line, and that end's light list is used.
        if (pole.isLineA()) {
            tls = pole.getHoldLine().getLightsA();
        } else {
            tls = pole.getHoldLine().getLightsB();
        }
        if (tls != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            for (final TrafficLight tl : tls) {
                if (tl.isUse()) {
                    final View lightLayout = inflater.inflate(R.layout.traff_set_light_red, null);
                    String s1 = pole.getHoldLinePoint().getPointId()+"-";
                    String lineName = "";
                    // The name starts at the pole's point. For example, a point "3" on a line
                    // between "7" and "3" shows "3-7".
                    if(tl.getCtlLine().getA().isMe(pole.getHoldLinePoint().getUuid())){
                        lineName=tl.getCtlLine().getA().getPointId()+"-"+tl.getCtlLine().getB().getPointId();
                    }else{
                        lineName=tl.getCtlLine().getB().getPointId()+"-"+tl.getCtlLine().getA().getPointId();
                    }
                    ((TextView) lightLayout.findViewById(R.id.light_line_name)).setText(lineName);

                    TraffRuleLightRed tlr = pole.getTraffRuleLightRed(tl.getUuid());
                    LinearLayout traff_set_light_green_line = lightLayout.findViewById(R.id.traff_set_light_green_line);
                    traff_set_light_green_line.removeAllViews();
                    // A light that already has a red rule starts checked, with its green lines
                    // listed. Otherwise it starts unchecked, with the green section hidden.
                    if (tlr != null) {
                        //显示一些东西
                        lightLayout.setTag(tlr);
                        ((ImageView) lightLayout.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_select);
                        lightLayout.findViewById(R.id.to_green_line).setVisibility(View.VISIBLE);
                        for (TraffLightRedToGreen greenLine : tlr.getToGreenRules()) {
                            View traff_set_light_green_layout = createTraffCtlToGreen(tlr, greenLine);
                            traff_set_light_green_line.addView(traff_set_light_green_layout);
                        }
                    } else {
                        lightLayout.findViewById(R.id.to_green_line).setVisibility(View.GONE);
                        ((ImageView) lightLayout.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_normal);
                    }

                    //点击事件
                    lightLayout.findViewById(R.id.resume_green_bt_line).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i("LOGIN", "点击恢复绿灯");
                            if (curr_traff_set_light_red != null) {
                                TraffRuleLightRed tlroLD = (TraffRuleLightRed) curr_traff_set_light_red.getTag();
                                TraffRuleLightRed tlroLC = (TraffRuleLightRed) lightLayout.getTag();
                                // The previous row is reset only when it holds a different red
                                // rule, compared by uuid ignoring case, or when either row has no
                                // rule. If it is the same row, the toggle below handles it.
                                if (tlroLD == null || tlroLC == null || !tlroLD.getUuid().equalsIgnoreCase(tlroLC.getUuid())) {
                                    //将之前的设置 点击这个的不设置进入状态
                                    TextView resume_green_bt_showmsg_old = curr_traff_set_light_red.findViewById(R.id.resume_green_bt_showmsg);
                                    resume_green_bt_showmsg_old.setText(getResources().getString(R.string.workplat_ui_traff_refreshlightgreen));
                                    resume_green_bt_showmsg_old.setTextColor(getResources().getColor(R.color.white));
                                    ((ImageView) curr_traff_set_light_red.findViewById(R.id.resume_green_bt_showimg)).setImageResource(R.drawable.login_check_normal);
                                    Log.i("LOGIN", "curr_traff_set_light_red非空");
                                }
                            }
                            TextView resume_green_bt_showmsg = lightLayout.findViewById(R.id.resume_green_bt_showmsg);
                            Log.i("LOGIN", "当前文字：" + resume_green_bt_showmsg.getText().toString());
                            // Which mode the button is in is read from its own text. Both branches
                            // must set exactly these two string resources, or the toggle stops
                            // switching.
                            if (resume_green_bt_showmsg.getText().toString().equalsIgnoreCase(getResources().getString(R.string.workplat_ui_traff_refreshlightgreen))) {
                                //进入选择状态
                                resume_green_bt_showmsg.setText(getResources().getString(R.string.workplat_ui_traff_linelighttogreen));
                                resume_green_bt_showmsg.setTextColor(getResources().getColor(R.color.white));
                                ((ImageView) lightLayout.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_select);
                                ((ImageView) lightLayout.findViewById(R.id.resume_green_bt_showimg)).setImageResource(R.drawable.login_check_select);
                                // At most one row, across all poles, is in "select lines to turn
                                // green" mode. This field points to it, and is null when there is
                                // none.
                                curr_traff_set_light_red = lightLayout;
                                Log.i("LOGIN", "设置成：选择进入线路恢复绿灯");
                            } else {
                                //退出选择状态
                                resume_green_bt_showmsg.setText(getResources().getString(R.string.workplat_ui_traff_refreshlightgreen));
                                resume_green_bt_showmsg.setTextColor(getResources().getColor(R.color.white));
                                ((ImageView) lightLayout.findViewById(R.id.resume_green_bt_showimg)).setImageResource(R.drawable.login_check_normal);
                                curr_traff_set_light_red = null;
                                Log.i("LOGIN", "设置成：进入线路恢复绿灯");
                            }
                        }
                    });
                    // The light is kept on the button so the click handler reads it back from the
                    // view.
                    lightLayout.findViewById(R.id.light_use).setTag(tl);
                    lightLayout.findViewById(R.id.light_use).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrafficLight tl = (TrafficLight) v.getTag();
                            // A light already held red is released. The green rows are hidden, and
                            // any row in selection mode is reset, whichever pole it belongs to.
                            if (pole.isLightInReds(tl.getUuid())) {
                                //设置为不用了
                                ((ImageView) lightLayout.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_normal);
                                pole.dealTraffRuleLightRed(tl.getUuid());
                                lightLayout.findViewById(R.id.to_green_line).setVisibility(View.GONE);

                                //同时删除这个绿灯 将当前恢复绿灯控制体还原
                                if (curr_traff_set_light_red != null) {
                                    TextView resume_green_bt_showmsg_old = curr_traff_set_light_red.findViewById(R.id.resume_green_bt_showmsg);
                                    resume_green_bt_showmsg_old.setText(getResources().getString(R.string.workplat_ui_traff_refreshlightgreen));
                                    resume_green_bt_showmsg_old.setTextColor(getResources().getColor(R.color.white));
                                    ((ImageView) curr_traff_set_light_red.findViewById(R.id.resume_green_bt_showimg)).setImageResource(R.drawable.login_check_normal);
                                    curr_traff_set_light_red = null;
                                }
                            } else {
                                // Builds a new red rule tying this light to the rule, the pole and
                                // the pole's point. It is then added to the pole's red list.
                                TraffRuleLightRed tlr = new TraffRuleLightRed();
                                tlr.setRuleUuid(myRuleIn.getUuid());
                                tlr.setHoldLine(tl.getCtlLine());
                                tlr.setHoldLineUuid(tl.getCtlLine().getUuid());
                                tlr.setHoldLinePoint(pole.getHoldLinePoint());
                                tlr.setPole(pole);
                                // lineA records which end of the controlled line is the pole's
                                // point.
                                if (tl.getCtlLine().getA().isMe(pole.getHoldLinePoint().getUuid())) {
                                    //在a
                                    tlr.setLineA(true);
                                } else {
                                    tlr.setLineA(false);
                                }
                                tlr.setLightUuid(tl.getUuid());
                                pole.getLightReds().add(tlr);
                                // The row's tag now points to the new rule. The resume-green click
                                // compares rules by reading this tag.
                                lightLayout.setTag(tlr);
                                lightLayout.findViewById(R.id.to_green_line).setVisibility(View.VISIBLE);
                                ((ImageView) lightLayout.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_select);
                            }
                        }
                    });
                    traff_set_light_red_line.addView(lightLayout);
                }
            }
        }
    }

    private View createTraffCtlToGreen(TraffRuleLightRed lightRed, TraffLightRedToGreen greenLine) {
        LayoutInflater inflaterGreen = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View traff_set_light_green_layout = inflaterGreen.inflate(R.layout.traff_set_light_green, null);
        String lname = greenLine.getGreenLine().getA().getPointId() + "-" + greenLine.getGreenLine().getB().getPointId();
        ((TextView) traff_set_light_green_layout.findViewById(R.id.light_line_name)).setText(lname);
        traff_set_light_green_layout.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is updated first, then the row is detached from the list that holds
                // it.
                lightRed.dealGreenLine(greenLine.getUuid());
                LinearLayout p = (LinearLayout) traff_set_light_green_layout.getParent();
                p.removeView(traff_set_light_green_layout);
            }
        });
        return traff_set_light_green_layout;
    }


    private View createTraffCtlPole(final TraffRuleIn myRuleIn, final TraffRuleLightPole pole) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View lightLayout = inflater.inflate(R.layout.traff_set_light, null);
        // The pole is kept on the row so the delete handler reads it back.
        lightLayout.setTag(pole);
        Log.i("LOGIN", "poleuuid=" + pole.getHoldLine().getUuid());
        ((TextView) lightLayout.findViewById(R.id.ctl_line_name)).setText(pole.getHoldLine().getA().getPointId() + "-" + pole.getHoldLine().getB().getPointId());
        ((TextView) lightLayout.findViewById(R.id.ctl_line_point_name)).setText(pole.getHoldLinePoint().getPointId() + "");
        lightLayout.findViewById(R.id.ctl_line_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraffRuleLightPole r = (TraffRuleLightPole) lightLayout.getTag();
                // The pole is removed from the rule and destroyed before its row is removed from
                // the list.
                myRuleIn.delTraffRuleLightPole(r);
                r.destory();
                LinearLayout traff_set_light_line = (LinearLayout) lightLayout.getParent();

                traff_set_light_line.removeView(lightLayout);

                //同时删除这个绿灯
                if (curr_traff_set_light_red != null) {
                    TraffRuleLightRed tlr = (TraffRuleLightRed) curr_traff_set_light_red.getTag();
                    // A selection inside the deleted pole must not outlive it. Only the reference
                    // is cleared, because the row is already detached.
                    if (tlr.getPole().isMe(r.getUuid())) {
                        //还原
                        curr_traff_set_light_red = null;
                    }
                }
            }
        });
        // The red-light rows are rebuilt into this container, one per light in use on the pole's
        // side of the line.
        LinearLayout traff_set_light_red_line = lightLayout.findViewById(R.id.traff_set_light_red_line);
        traff_set_light_red_line.removeAllViews();

        createTraffCtlPoleLightRedCtlLine(myRuleIn, pole, (LinearLayout) lightLayout.findViewById(R.id.traff_set_light_red_line));

        return lightLayout;
    }


    /**
     * 设置交通灯控制顺序
     */
    private void showLineLightsView(LinearLayout view, final MapLine line, final MapPoint point, boolean isShow, final lightSeqChangeInterface change) {
        // Clearing first keeps repeated calls from stacking rows. With isShow false the container
        // stays empty.
        view.removeAllViews();
        if (isShow) {
            // Counts the lines at this point other than the line being edited. This fixes the size
            // of the choice list for every light's dialog.
            int lightNum = 0;
            // Keys are "point->other" names built by getLineNameByPointid. Lights with the same
            // name overwrite each other, so each name appears once in the choice list.
            final Map<String, TrafficLight> lights = new HashMap<String, TrafficLight>();
            for (final MapLine lineOne : point.getLines()) {
                if (lineOne.isMe(line.getUuid())) {
                    continue;
                }
                lightNum++;
            }
            List<TrafficLight> allLights = null;
            // The point's end of the line decides whether the A or the B lights are listed.
            if (line.getA().isMe(point.getUuid())) {
                for (final TrafficLight light : line.getLightsA()) {
                    lights.put(getLineNameByPointid(line, light.getCtlLine(), point), light);
                }
                allLights = line.getLightsA();
            } else {
                for (final TrafficLight light : line.getLightsB()) {
                    lights.put(getLineNameByPointid(line, light.getCtlLine(), point), light);
                }
                allLights = line.getLightsB();
            }
            //获取到了灯的情况 开始处理
            for (final TrafficLight lightOne : allLights) {
                final MapLine lineOne = lightOne.getCtlLine();
                // The line's own light is not listed among the lights it controls.
                if (lineOne.isMe(line.getUuid())) {
                    continue;
                }
                final View mapop_light_one = getLightOneView(line, lineOne, point);
                String lineName = getLineNameByPointid(line, lineOne, point);
                if (mapop_light_one != null) {
                    // lightNum is the same for every pass. When the point has no other lines, no
                    // light row is added at all.
                    if (lightNum <= 0) {
                        continue;
                    }
                    //设置交通灯相位顺序的点击事件
                    final int _lightNum = lightNum;
                    final String _findLineName = lineName;
                    mapop_light_one.findViewById(R.id.light_line_change).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进行线选择
                            String[] msg = new String[_lightNum - 1];
                            int index = 0;
                            for (String key : lights.keySet()) {
                                if (key.equalsIgnoreCase(_findLineName)) {
                                    continue;
                                }
                                msg[index++] = key;
                            }
                            new PublicAlert(WorkPlatformActivity.this, "红绿灯[" + _findLineName + "]序号调整为:", msg, "取消", "确定", mapop_light_one, new PublicAlertListener() {
                                @Override
                                public void showBefore() {
                                    // Clears the previous dialog's choice so that ok() without a
                                    // new selection changes nothing.
                                    selectRobotPointInput = null;
                                }

                                @Override
                                public void cancel() {
                                }

                                @Override
                                public void ok() {
                                    // The order changes only when ok(String) delivered a choice.
                                    // Afterwards the caller is told, so it can rebuild the rows in
                                    // the new order.
                                    if (selectRobotPointInput != null) {
                                        line.changeLightSeq(point, _findLineName, selectRobotPointInput);
                                        change.change();
                                    }
                                }

                                @Override
                                public void dismiss() {
                                }

                                @Override
                                public void ok(String select) {
                                    selectRobotPointInput = select;
                                }
                            });
                        }
                    });
                    view.addView(mapop_light_one);
                }
            }
        }
    }

    /**
     * Returns "myPoint->other end" of ctlLine. For example, point "3" on a line to "7" gives
     * "3->7". Returns null when ctlLine does not touch myPoint.
     */
    private String getLineNameByPointid(MapLine atLine, MapLine ctlLine, MapPoint myPoint) {
        MapPoint oPoint = null;
        if (ctlLine.getA().isMe(myPoint.getUuid())) {
            //这个点是开始节点则完全按照A->B
            oPoint = ctlLine.getB();
        } else if (ctlLine.getB().isMe(myPoint.getUuid())) {
            //这个点是结束节点则完全按照B->A
            oPoint = ctlLine.getA();
        } else {
            return null;
        }
        return myPoint.getPointId() + "->" + oPoint.getPointId();
    }

    private View getLightOneView(MapLine atLine, final MapLine ctlLine, final MapPoint myPoint) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View mapop_light_one = inflater.inflate(R.layout.mapop_light_one, null);
        TextView light_line_name = mapop_light_one.findViewById(R.id.light_line_name);
        light_line_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        light_line_name.setText(getLineNameByPointid(atLine, ctlLine, myPoint));
        // The light is found by the point and the line it controls on atLine.
        final TrafficLight light = atLine.getTrafficLightByPointCtlLine(myPoint, ctlLine);
        if (light.isUse()) {
            ((ImageView) mapop_light_one.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_select);
            ((TextView) mapop_light_one.findViewById(R.id.light_use_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_use));
        } else {
            ((ImageView) mapop_light_one.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_normal);
            ((TextView) mapop_light_one.findViewById(R.id.light_use_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_nouse));
        }
        mapop_light_one.findViewById(R.id.light_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (light.isUse()) {
                    ((ImageView) mapop_light_one.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_normal);
                    ((TextView) mapop_light_one.findViewById(R.id.light_use_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_nouse));
                    light.setUse(false);
                    // Turning a light off sets it INVALID, and turning it on sets it GREEN. The
                    // map is redrawn either way so the change shows at once.
                    light.setType(LIGHT_TYPE.INVALID);
                    map.invalidate();
                } else {
                    ((ImageView) mapop_light_one.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_select);
                    ((TextView) mapop_light_one.findViewById(R.id.light_use_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_use));
                    light.setUse(true);
                    light.setType(LIGHT_TYPE.GREEN);
                    map.invalidate();
                }
            }
        });

        return mapop_light_one;
    }
}
