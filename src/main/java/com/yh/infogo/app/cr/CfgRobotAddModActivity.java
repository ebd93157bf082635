/*
 * Lets an operator edit one robot's settings, bind its physical map points to logical business
 * points, and then save the result. Loading runs as a chain through mHandler: first the area list,
 * then the robot types, then the robot itself, then the business points of the chosen area. The
 * screen is filled by showInfo only after that last reply. Spinners, radio groups and the add and
 * delete buttons change the shared robot, bps and selection fields in place, and the save button
 * sends the whole robot object with updateRobotMap. The point list in use depends on
 * robot.isSingleArea(): either the robot's own points, or those of the RobotMap whose area is
 * selectAreaId.
 */
package com.yh.infogo.app.cr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.cm.CfgBussPService;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.model.BussPoint;
import com.yh.infogo.app.model.NAVIGATION_MODEL;
import com.yh.infogo.app.model.Robot;
import com.yh.infogo.app.model.RobotMap;
import com.yh.infogo.app.model.RobotPoint;
import com.yh.infogo.app.model.RobotType;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;

import java.util.ArrayList;
import java.util.List;

public class CfgRobotAddModActivity extends BackActivity {
    /**
     * Yes/no pair for single-area mode. The click listeners and showInfo always set both buttons,
     * so exactly one stays checked.
     */
    private RadioButton single_area_is;
    private RadioButton single_area_no;
    /**
     * Built in onCreate around mHandler, whose cases handle this service's success and failure
     * messages.
     */
    private CfgRobotService service;

    /**
     * Null until GET_ROBOTINFO_SUCCESS. A save click before then throws inside the try block and
     * only shows the alert.
     */
    private Robot robot;
    /**
     * Filled by GET_AREAS_SUCCESS. For a multi-area robot, bundleSpinnerTxt empties it and refills
     * it from the robot's maps, so area spinner positions always index this list.
     */
    private List<Area> areas;
    /*选中的区域*/
    private int selectAreaId = -1;
    /**
     * Filled by GET_ROBOTTYPES_SUCCESS; type spinner position i maps to types.get(i).
     */
    private List<RobotType> types;
    /*选中的车型*/
    private int selectTypeId = -1;
    /*选择跟业务点绑定的机器人点位*/
    private String selectRobotInput;
    /*区域对应的业务点(包含未使用的)*/
    private List<BussPoint> bps;
    /*选中的未映射的业务点ID*/
    private int selectBussPointIdDb = -1;
    /*选中的已映射的业务点*/
    private int selectBussPointIdMy = -1;
    /*修改机器人*/
    private int robotId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay above the next line.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.robot_cfg_modify);

        Intent intent = getIntent();
        // The caller must supply a Bundle under "Message". If it is absent, getBundleExtra returns
        // null and the next line throws; if only "robot_id" is missing, robotId becomes -1.
        Bundle bundle = intent.getBundleExtra("Message");
        robotId = bundle.getInt("robot_id",-1);

        String name = this.getResources().getString(R.string.robotcfg_title_modi);
        super.setActionBar(name);

        single_area_is = (RadioButton)findViewById(R.id.single_area_is);
        single_area_no = (RadioButton)findViewById(R.id.single_area_no);
        // Each click checks its own button and clears the other, keeping the yes/no choice
        // exclusive.
        single_area_is.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                single_area_is.setChecked(true);
                single_area_no.setChecked(false);
            }
        });
        single_area_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                single_area_is.setChecked(false);
                single_area_no.setChecked(true);
            }
        });

        // Only wires the listener; the robot it reads arrives later through the handler chain.
        bundleSave();

        MyApplication application = (MyApplication) getApplication();
        User user = MyApplication.getInstance().getUser_2();
        // The getAreas call that follows starts the load chain, and its two numeric arguments are
        // passed through unchanged.
        service = new CfgRobotService(user, mHandler);
        /*请求获取区域*/
        service.getAreas(70004, 70005);

        // Both buttons act on whichever area's point list is current when they are clicked.
        bundlePointAddDel();
    }

    /**
     * Wires the save button, which copies the form into robot and submits it.
     */
    private void bundleSave() {
        TextView save = (TextView) findViewById(R.id.add_mdify);
        save.setText("保  存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Fields are copied one by one, so if a later numeric parse throws, the name,
                    // IP and description may already have been written into robot even though
                    // nothing is sent.
                    robot.setIp(((EditText) findViewById(R.id.robot_ip)).getText().toString());
                    robot.setDesc(((EditText) findViewById(R.id.robot_desc)).getText().toString());
                    robot.setName(((EditText) findViewById(R.id.robot_name)).getText().toString());
                    // Float.parseFloat and Integer.parseInt throw on empty or non-numeric text.
                    // For example, "" in any voltage field or "3.5" in the idle time length jumps
                    // straight to the catch block.
                    robot.setVoltageWorkMin(Float.parseFloat(((EditText) findViewById(R.id.voltage_work_min)).getText().toString()));
                    robot.setVoltageChargeOver(Float.parseFloat(((EditText) findViewById(R.id.voltage_charge_over)).getText().toString()));
                    robot.setVoltageIdleMin(Float.parseFloat(((EditText) findViewById(R.id.voltage_idle_min)).getText().toString()));
                    robot.setVoltageIdleTimeLen(Integer.parseInt(((EditText) findViewById(R.id.voltage_idle_timelen)).getText().toString()));
                    if (single_area_is.isChecked()) {
                        robot.setSingleArea(true);
                    } else {
                        robot.setSingleArea(false);
                    }
                    // Disabled to block a second submit. UPDATE_ROBOTMAP_FAIL turns it back on,
                    // and success closes the activity.
                    save.setEnabled(false);
                    loading.show();
                    service.updateRobotMap(robot);
                } catch (Exception e) {
                    alert("设置错误");
                }
            }
        });
    }


    /**
     * Add binds a picked unmapped business point to an unbound robot point; delete unbinds the
     * point tied to a picked mapped business point.
     */
    private void bundlePointAddDel() {
        findViewById(R.id.map_point_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectBussPointIdDb is -1 after every redraw, and a cleared check gives -1-10000
                // = -10001, so any value <=0 means nothing is picked.
                if(selectBussPointIdDb<=0){
                    alert("请先选择未映射逻辑地图点位");
                    return;
                }
                //所有机器人点列表
                String[] options = getRobotPointOptions();
                // null means the current point list is missing or empty, or that every point in it
                // is already bound.
                if(options == null){
                    alert("机器人没有可配置的物理地图点位");
                    return;
                }
                // selectRobotInput is cleared in showBefore and set by ok(String); ok() acts only
                // when it holds a value.
                new PublicAlert(CfgRobotAddModActivity.this,
                        "选择业务点"+getBussPointBybpid(selectBussPointIdDb).getName()+"映射物理点",
                        options, "取消", "确定", v, new PublicAlertListener() {
                    @Override
                    public void showBefore() {
                        selectRobotInput = null;
                    }

                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void ok() {
                        if (selectRobotInput != null) {
                            String info = "选中：" + selectRobotInput;
                            // The "id-code-name" option text is matched back to a point in the
                            // same list the options were built from.
                            RobotPoint rp = getRobotPointBySelectBp(selectRobotInput);
                            if(rp!=null){
                                info+=" selectBussPointIdDb="+selectBussPointIdDb;
                                BussPoint bp = getBussPointBybpid(selectBussPointIdDb);
                                if(bp ==null){
                                    info+="; bp空";
                                }
                                // Both the id and the object are set. showMapPoint lists a point
                                // as mapped only when its BussPoint object is present, and marking
                                // bp used removes it from the unmapped list.
                                rp.setBussPointId(selectBussPointIdDb);
                                rp.setBussPoint(bp);
                                bp.setUsed(true);
                            }else{
                                info+="; rp空";
                            }
                            showMapPoint();
                        }
                    }

                    @Override
                    public void ok(String input) {
                        selectRobotInput = input;
                    }

                    @Override
                    public void dismiss() {

                    }
                });
            }
        });

        findViewById(R.id.map_point_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as for adding, applied to the mapped list's selection.
                if(selectBussPointIdMy<=0){
                    alert("请先选择已映射逻辑地图点位");
                    return;
                }
                // If no point in the current list is bound to this id, the click only redraws.
                RobotPoint rp = getRobotPointBybpid(selectBussPointIdMy);
                if(rp!=null&&rp.getBussPointId()>0){
                    BussPoint bp = getBussPointBybpid(rp.getBussPointId());
                    if(bp!=null){
                        bp.setUsed(false);
                    }
                    // Resetting the id to 0 returns the point to the options, because
                    // getRobotPointOptions offers points whose id is below 1.
                    rp.setBussPoint(null);
                    rp.setBussPointId(0);

                }

                showMapPoint();
            }
        });
    }

    /**
     * 跟业务点已绑定的一个物理点位
     */
    private RobotPoint getRobotPointBybpid(int bpid){
        // Uses the robot's own points in single-area mode, or else the first RobotMap whose area
        // equals selectAreaId. It returns the first point bound to bpid, or null. A bpid of 0
        // would match any unbound point, and the delete button only calls this with a positive id.
        List<RobotPoint> rps = null;
        if(!robot.isSingleArea()) {
            for (RobotMap rm : robot.getMapPoints()) {
                if (rm.getAreaId() == selectAreaId) {
                    rps = rm.getPoints();
                    break;
                }
            }
        }else{
            rps = robot.getPoints();
        }
        if(rps != null && !rps.isEmpty()){
            for (RobotPoint p:rps){
                if(p.getBussPointId()==bpid){
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Linear search of bps by id. It returns null when bps is unset or empty, or when no id
     * matches.
     */
    private BussPoint getBussPointBybpid(int bpid){
        if(bps!=null&&!bps.isEmpty()){
            for(BussPoint p : bps){
                if(p.getId()==bpid){
                    return p;
                }
            }
        }
        return  null;
    }

    /**
     * 获取区域的业务点
     */
    private void getBussPointsByAreaId(int areaId){
        // Uses a separate CfgBussPService on the same mHandler, so its MSG_GETBP replies land in
        // the shared switch. The -1 and "" arguments are passed as given.
        MyApplication application = (MyApplication) getApplication();
        User user = application.getUser_2();
        CfgBussPService service = new CfgBussPService(user, mHandler);
        /*按区域获取业务点*/
        service.queryBussPoint(areaId,-1,"");
    }

    /**
     * 拼接的文字转变成机器人点位
     */
    private RobotPoint getRobotPointBySelectBp(String input){
        // Picks the list the same way as getRobotPointBybpid and matches the rebuilt text without
        // regard to case. For example, a point with id 7, code "A1" and name "Dock" matches
        // "7-a1-dock".
        List<RobotPoint> rps = null;
        if(!robot.isSingleArea()) {
            for (RobotMap rm : robot.getMapPoints()) {
                if (rm.getAreaId() == selectAreaId) {
                    rps = rm.getPoints();
                    break;
                }
            }
        }else{
            rps = robot.getPoints();
        }
        if(rps != null && !rps.isEmpty()){
            for (RobotPoint p:rps){
                if(input.equalsIgnoreCase(p.getId()+"-"+p.getCode()+"-"+p.getName())){
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * 获得机器人点位选项，区域不一样的情况下，点位代码和名称可能一样，所以这里把选择项拼接起来：id-code-name
     */
    private String[] getRobotPointOptions(){
        // Makes two passes over the current list: it counts points with bussPointId below 1, sizes
        // the array, then fills it. For example, bussPointIds 0, 12, 0 give two options.
        List<RobotPoint> rps = null;
        if(!robot.isSingleArea()) {
            for (RobotMap rm : robot.getMapPoints()) {
                if (rm.getAreaId() == selectAreaId) {
                    rps = rm.getPoints();
                    break;
                }
            }
        }else{
            rps = robot.getPoints();
        }
        if(rps != null && !rps.isEmpty()){
            int rpNoBpNum = 0;
            for(RobotPoint rp:rps){
                if(rp.getBussPointId()<1){
                    rpNoBpNum ++;
                }
            }
            if(rpNoBpNum==0){
                return null;
            }
            int pox = 0;
            String[] options = new String[rpNoBpNum];
            for(RobotPoint rp:rps){
                if(rp.getBussPointId()<1){
                    options[pox++] = rp.getId()+"-"+rp.getCode()+"-"+rp.getName();
                }
            }
            return options;
        }
        return null;
    }

    /**
     * 显示业务点位和机器人点位对应情况
     */
    private void showMapPoint(){
        // Rebuilds both radio lists from scratch: unused business points on the left, bound robot
        // points on the right.
        RadioGroup map_point_remain = (RadioGroup)findViewById(R.id.map_point_remain);
        map_point_remain.removeAllViews();
        // Clearing views drops the old check, so the stored unmapped selection is reset to match.
        selectBussPointIdDb = -1;
        for(BussPoint bp : bps){
            if(!bp.isUsed()){
                RadioButton r = getRadioButton(bp.getName(),getResources().getColor(R.color.red));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = 10;
                // View id is the business point id plus 10000. For example, id 25 becomes 10025,
                // and the listener below subtracts 10000 to get 25 back.
                r.setId(bp.getId()+10000);
                map_point_remain.addView(r, layoutParams);
            }
        }
        map_point_remain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.i("LOGIN", "选中：" + checkedId);
                selectBussPointIdDb = checkedId-10000;
            }

        });

        RadioGroup map_point_robot = (RadioGroup)findViewById(R.id.map_point_robot);
        map_point_robot.removeAllViews();
        List<RobotPoint> rps = null;
        Log.i("LOGIN", "selectAreaId="+selectAreaId);
        if(robot.isSingleArea()){
            rps = robot.getPoints();
        }else{
            // Unlike the helper lookups, this loop has no break, so when several maps share
            // selectAreaId the last one is shown.
            for(RobotMap rm : robot.getMapPoints()){
                if(rm.getAreaId()==selectAreaId){
                    rps = rm.getPoints();
                }
            }
        }
        if(rps!=null){
            for(RobotPoint rp : rps){
                // A point is listed only if its bound BussPoint is also in the current bps, so
                // bindings to business points outside the fetched area are hidden.
                if(rp.getBussPoint()!=null && getBussPointBybpid(rp.getBussPoint().getId())!=null) {
                    RadioButton r = getRadioButton(rp.getCode()+"--"+rp.getBussPoint().getName(),getResources().getColor(R.color.white));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = 10;
                    r.setId(rp.getBussPoint().getId()+10000);
                    map_point_robot.addView(r, layoutParams);
                }
            }
        }
        // selectBussPointIdMy is not reset by the redraw, unlike selectBussPointIdDb, so the
        // delete button may act on an id chosen before the redraw.
        map_point_robot.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                                       @Override
                                                       public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                           Log.i("LOGIN", "选中：" + checkedId);
                                                           selectBussPointIdMy = checkedId-10000;
                                                       }

                                                   }

                );


    }

    /**
     * Runs after each business point reply. It fills the form, sets the spinners, marks business
     * points already bound in the current list as used, then draws the mapping lists.
     */
    private void showInfo(){
        ((EditText)findViewById(R.id.robot_name)).setText(robot.getName());
        ((EditText)findViewById(R.id.robot_ip)).setText(robot.getIp());
        ((EditText)findViewById(R.id.robot_desc)).setText(robot.getDesc());

        ((EditText)findViewById(R.id.voltage_work_min)).setText(robot.getVoltageWorkMin()+"");
        ((EditText)findViewById(R.id.voltage_charge_over)).setText(robot.getVoltageChargeOver()+"");
        ((EditText)findViewById(R.id.voltage_idle_min)).setText(robot.getVoltageIdleMin()+"");
        ((EditText)findViewById(R.id.voltage_idle_timelen)).setText(robot.getVoltageIdleTimeLen()+"");

        // The radio pair is set here from robot state and later read back by the save button.
        if(robot.isSingleArea()){
            single_area_is.setChecked(true);
            single_area_no.setChecked(false);
        }else{
            single_area_is.setChecked(false);
            single_area_no.setChecked(true);
        }

        // 导航模式
        String[] nms = new String[]{NAVIGATION_MODEL.LASER.getMsg(),NAVIGATION_MODEL.MAGNETI.getMsg()};
        // The entries are LASER then MAGNETI, so position 0 is LASER and position 1 is MAGNETI.
        ArrayAdapter<String> adapterNm = new ArrayAdapter<String>(
                this, R.layout.spinner_text, nms);
        adapterNm.setDropDownViewResource(R.layout.spinner_item);
        Spinner spNm = (Spinner)findViewById(R.id.navigation_model);
        spNm.setAdapter(adapterNm);
        // Any code other than LASER's selects position 1.
        if(robot.getNavModel().getCode() == NAVIGATION_MODEL.LASER.getCode()) {
            spNm.setSelection(0, true);
        }else{
            spNm.setSelection(1, true);
        }
        spNm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position, 0 or 1, is handed unchanged to NAVIGATION_MODEL.code.
                robot.setNavModel(NAVIGATION_MODEL.code(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // 区域
        if(robot.isSingleArea()){
            // In single-area mode the spinner is moved to the index of the robot's area; if no
            // area matches, the selection is left as it is.
            for(int i=0;i<areas.size();i++){
                if(robot.getAreaId()==areas.get(i).getId()){
                    Spinner spA = (Spinner)findViewById(R.id.map_area);
                    spA.setSelection(i, true);
                    break;
                }
            }
        }else{
            // For a multi-area robot, selectAreaId is below 0 only if bundleSpinnerTxt found no
            // maps, in which case position 0 is chosen.
            if(selectAreaId<0){
                Spinner spA = (Spinner)findViewById(R.id.map_area);
                spA.setSelection(0, true);
            }
        }

        // 车型
        for(int i=0;i<types.size();i++){
            // Re-applies the robot's type; if no type id matches, the spinner keeps its earlier
            // position.
            if(robot.getTypeId()==types.get(i).getId()){
                Spinner spType = (Spinner)findViewById(R.id.robot_type);
                spType.setSelection(i, true);
                break;
            }
        }

        // The point list is recomputed for every business point but comes out the same each time.
        // Flags are only ever set to true here.
        List<RobotPoint> rps = null;
        /*标记已使用的业务点*/
        for(BussPoint bp : bps){
            if(robot.isSingleArea()){
                rps = robot.getPoints();
            }else{
                rps = null;
                for(RobotMap rm : robot.getMapPoints()){
                    if(rm.getAreaId()==selectAreaId){
                        rps = rm.getPoints();
                    }
                }
            }
            if(rps!=null) {
                for(RobotPoint rp : rps){
                    if(bp.getId()==rp.getBussPointId()){
                        // One matching point is enough; the break skips the rest of the list.
                        bp.setUsed(true);
                        break;
                    }
                }
            }
        }
        // Drawing comes last, so the used flags set above decide what appears on the left.
        showMapPoint();
    }

    /**
     * Builds a plain RadioButton with 12sp text in the given color; callers assign its id and
     * layout.
     */
    private RadioButton getRadioButton(String txt,int color) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        RadioButton rb = new RadioButton(this);
        rb.setText(txt);
        rb.setTextSize(12.0f);
        rb.setTextColor(color);
        return rb;
    }

    /**
     * 显示spinner内的文字
     */
    private void bundleSpinnerTxt(){
        // Multi-area robots replace the fetched area list with their own maps' areas and open on
        // the first map's area.
        if(!robot.isSingleArea()){
            areas.clear();
            for(RobotMap mp : robot.getMapPoints()){
                Area one = new Area();
                one.setId(mp.getAreaId());
                one.setName(mp.getAreaName());
                areas.add(one);
            }
            if(!robot.getMapPoints().isEmpty()){
                selectAreaId = robot.getMapPoints().get(0).getAreaId();
            }
        }
        ArrayAdapter<String> adapterArea = new ArrayAdapter<String>(
                this, R.layout.spinner_text, service.getMyAreaNames(areas));
        adapterArea.setDropDownViewResource(R.layout.spinner_item);
        Spinner spArea = (Spinner)findViewById(R.id.map_area);
        spArea.setAdapter(adapterArea);
        int areaPos = 0;
        // The loop runs only for single-area robots. A multi-area robot stays at position 0, which
        // matches the first map chosen above.
        for(int i=0;robot.isSingleArea() && i<areas.size();i++){
            if(robot.getAreaId()==areas.get(i).getId()){
                areaPos = i;
                break;
            }
        }
        spArea.setSelection(areaPos, true);
        spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A single-area robot also stores the new area in robot so it is saved. Both modes
                // re-query business points, and that reply runs showInfo again and rebuilds both
                // lists.
                selectAreaId = areas.get(position).getId();
                if(robot.isSingleArea()){
                    robot.setAreaId(selectAreaId);
                    /*按区域获取业务点*/
                    getBussPointsByAreaId(robot.getAreaId());
                }else{
                    getBussPointsByAreaId(selectAreaId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }

        });

        ArrayAdapter<String> adapterType = new ArrayAdapter<String>(
                this, R.layout.spinner_text, service.getMyPointTypeNames(types));
        adapterType.setDropDownViewResource(R.layout.spinner_item);
        Spinner spType = (Spinner)findViewById(R.id.robot_type);
        spType.setAdapter(adapterType);
        // Falls back to position 0 when the robot's type id is not in types.
        int typePos = 0;
        for(int i=0;i<types.size();i++){
            if(robot.getTypeId()==types.get(i).getId()){
                typePos = i;
                break;
            }
        }
        spType.setSelection(typePos, true);
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes the choice straight into robot, so it is saved without reading the form.
                selectTypeId = types.get(position).getId();
                robot.setTypeId(selectTypeId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }

        });
    }

    /**
     * Receives replies from both services and advances the load chain one step per success.
     * Failures during the first two steps close the screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Step 1 of the chain: areas are stored, then robot types are requested.
                case CfgRobotService.GET_AREAS_SUCCESS: {
                    areas = (List<Area>) msg.obj;
                    service.getRobotTypes();
                    break;
                }
                case CfgRobotService.GET_AREAS_FAIL: {
                    loading.hide();
                    alert("获取区域失败");
                    finish();
                    break;
                }
                // Step 2 of the chain: types are stored, then the robot itself is requested.
                case CfgRobotService.GET_ROBOTTYPES_SUCCESS: {
                    loading.hide();
                    types = (List<RobotType>) msg.obj;
                    /*获取机器人信息*/
                    service.getRobotInfo(robotId);
                    break;
                }
                case CfgRobotService.GET_ROBOTTYPES_FAIL: {
                    loading.hide();
                    alert("获取机器人类型失败");
                    finish();
                    break;
                }
                // Step 3 of the chain: when selectAreaId is not positive, as for a single-area
                // robot here, business points are fetched for the robot's own area.
                case CfgRobotService.GET_ROBOTINFO_SUCCESS: {
                    robot = (Robot)msg.obj;
                    bundleSpinnerTxt();
                    // A multi-area robot opens on its first map's area (set in bundleSpinnerTxt).
                    getBussPointsByAreaId(selectAreaId > 0 ? selectAreaId : robot.getAreaId());
                    break;
                }
                // The screen stays open in this case, with robot still null.
                case CfgRobotService.GET_ROBOTINFO_FAIL: {
                    loading.hide();
                    alert("获取机器人信息失败");
                    break;
                }
                // Only this reply closes the activity after a save.
                case CfgRobotService.UPDATE_ROBOTMAP_SUCCESS: {
                    loading.hide();
                    alert("更新机器人信息成功");
                    finish();
                    break;
                }
                // Re-enabling the button lets the operator correct the form and retry.
                case CfgRobotService.UPDATE_ROBOTMAP_FAIL: {
                    loading.hide();
                    alert("更新机器人信息失败");
                    findViewById(R.id.add_mdify).setEnabled(true);
                    break;
                }
                // Only the first Area's points are used. An empty list replaces a missing one
                // because showInfo and showMapPoint iterate bps directly and would throw on null.
                case CfgBussPService.MSG_GETBP_SUCCESS: {
                    loading.hide();
                    List<Area> myareas = (List<Area>)msg.obj;
                    if(myareas.size()>0) {
                        bps = myareas.get(0).getBps();
                    }else{//没有业务点
                        bps = new ArrayList<BussPoint>();
                    }
                    showInfo();/*显示数据*/
                    break;
                }
                // bps and the form stay as they were, so the first load leaves the screen
                // unfilled.
                case CfgBussPService.MSG_GETBP_ERROR: {
                    loading.hide();
                    alert("获取逻辑地图失败");
                    break;
                }
            }
        }
    };

}
