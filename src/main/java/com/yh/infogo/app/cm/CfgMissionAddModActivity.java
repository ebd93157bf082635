/*
 * Builds the screen for adding a new configured mission or editing an existing one, chosen by the
 * positive mission id in the launching intent. Reference data loads through a chain of handler
 * messages, one request per reply: area robots, then areas with their business points and lines,
 * then operations, then the stored mission when editing. Each step row is an inflated view whose
 * tags carry its state: the row tag holds the step id, and each spinner tag holds the current
 * selection. save() reads these tags back, builds a CfgMission and sends it to the service for add
 * or update.
 */
package com.yh.infogo.app.cm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.model.BussLine;
import com.yh.infogo.app.model.BussPoint;
import com.yh.infogo.app.model.CfgMission;
import com.yh.infogo.app.model.CfgMissionStep;
import com.yh.infogo.app.model.CfgOperation;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;

import java.util.ArrayList;
import java.util.List;

public class CfgMissionAddModActivity extends BackActivity {

    /**
     * Areas with their robots; list positions match the positions in the mission area spinner and
     * in every step's area spinner.
     */
    private List<Area> areaRobots;
    /**
     * Points of the area picked in the mission area spinner, reassigned whenever that area
     * changes.
     */
    private List<BussPoint> bussPoints;
    /**
     * Areas with both their business points (getBps) and lines (getBls), matched to areaRobots by
     * area id rather than by position.
     */
    private List<Area> areaBussPoints;
    /**
     * Operations in service order; operation spinner position p maps to operations.get(p - 1),
     * because position 0 is the no-operation entry.
     */
    private List<CfgOperation> operations;
    /**
     * Position in the robot spinner: 0 means no robot is assigned, and n means the (n-1)th robot
     * of the selected area.
     */
    private int selectRobotIndex;
    /**
     * Handler code used only to defer the display of stored steps by one message.
     */
    private final int MSG_SET_SETP = 78182;
    private CfgMissionService service;
    /**
     * Index into areaRobots for the mission's area.
     */
    private int selectAreaIndex = 0;
    /**
     * Container for the step rows; child order is the order in which save() emits steps.
     */
    private LinearLayout mission_step_line;
    private Spinner currStepSpinner;
    /**
     * Positive means edit mode; the intent default of -1 and the initial 0 both mean add mode.
     */
    private int missionId = 0;
    /**
     * Next sequence number suggested for a newly added row, counting 1, 2, 3 and never renumbered
     * when rows are deleted.
     */
    private int stepSeqId = 1;

    /**
     * Sets up the window, picks the title from the mission id, wires the buttons and starts
     * loading the reference data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.mission_cfg_modify);
        missionId = getIntent().getBundleExtra("Message").getInt("cfg_mission_id", -1);
        if (missionId > 0) {
            super.setActionBar(getResources().getString(R.string.cfgmiss_cfgmod));
        } else {
            super.setActionBar(getResources().getString(R.string.cfgmiss_cfgadd));
        }
        bundleButtonEvent();

        if (((MyApplication) getApplication()).getInstance().getUser_2() != null) {
            Log.i("LOGIN", "user非空");
            if (((MyApplication) getApplication()).getInstance().getUser_2().getLoginName() != null) {
                Log.i("LOGIN", "usern=" + ((MyApplication) getApplication()).getInstance().getUser_2().getLoginName());
            } else {
                Log.i("LOGIN", "userN k哦那个");
            }
        } else {
            Log.i("LOGIN", "user空");
        }

        // The same handler receives replies from both this service and the CfgBussPService created
        // in getBussPoint().
        service = new CfgMissionService(((MyApplication) getApplication()).getInstance().getUser_2(), mHandler);
        // Starts the load chain once: area robots (90020), then business points per area (60001),
        // then operations (90022), then, when editing, the mission (90024). Each step view reads
        // all three lists, so stored steps are built only at the end.
        service.getAreaRobots();
    }


    /**
     * Drives the load chain and reports save results; each success case issues the next request,
     * so a failed step stops the chain.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // area robots loaded
                case CfgMissionService.GET_AREAROBOTS_SUCCESS:
                    Log.i("LOGIN", "CfgMissionAddModActivity MSG GET_AREAROBOTS_SUCCESS");
                    areaRobots = (List<Area>) msg.obj;
                    if (areaRobots != null)
                        Log.i("LOGIN", "areaRobots:" + areaRobots.size());
                    getBussPoint();
                    break;
                // Only logged: the chain stops here, so the area spinners stay unbound and no
                // further data loads.
                case CfgMissionService.GET_AREAROBOTS_FAIL:
                    Log.i("LOGIN", "CfgMissionAddModActivity MSG GET_AREAROBOTS_FAIL");

                    break;
                // loading the mission failed
                case CfgMissionService.GET_MISSION_FAIL:
                    // Without the mission the screen cannot edit anything, so it closes after the
                    // alert.
                    alert(getResources().getString(R.string.cfgmiss_add_get_err));
                    finish();
                    break;
                // operations loaded
                case CfgMissionService.GET_OPERAS_SUCCESS:
                    // In add mode the chain ends here and the screen is ready; in edit mode the
                    // stored mission is fetched next.
                    operations = (List<CfgOperation>) msg.obj;
                    if (missionId > 0) {
                        service.getMission(missionId);
                    }
                    break;
                // business points per area loaded
                case CfgBussPService.MSG_GETBP_SUCCESS:
                    // The operations request is sent before the area spinners are bound, so
                    // operations may still be null while bundleSpinnerTxt runs.
                    areaBussPoints = (List<Area>) msg.obj;
                    service.getOperaions();
                    bundleSpinnerTxt();
                    break;
                // mission updated
                case CfgMissionService.UPDATE_MISSION_SUCCESS:
                    // Each save result hides the loading indicator shown by save().
                    loading.hide();
                    alert(getResources().getString(R.string.cfgmiss_add_ref_ok));
                    finish();
                    break;
                // mission update failed
                case CfgMissionService.UPDATE_MISSION_FAIL:
                    // The save button was disabled in the confirm dialog; re-enabling it lets the
                    // user retry.
                    loading.hide();
                    alert(getResources().getString(R.string.cfgmiss_add_ref_err));
                    findViewById(R.id.save).setEnabled(true);
                    break;
                // mission add failed
                case CfgMissionService.ADD_MISSION_FAIL:
                    loading.hide();
                    alert(getResources().getString(R.string.cfgmiss_add_save_err));
                    findViewById(R.id.save).setEnabled(true);
                    break;
                // mission added
                case CfgMissionService.ADD_MISSION_SUCCESS:
                    loading.hide();
                    alert(getResources().getString(R.string.cfgmiss_add_save_ok));
                    finish();
                    break;
                // mission to edit loaded: show its area first, then its steps
                case CfgMissionService.GET_MISSION_SUCCESS:
                    // The area selection is applied first, and the step rows are built from a
                    // second message posted to this handler, so the area spinner's selection
                    // callback (which rebinds the robot spinner and resets selectRobotIndex to 0)
                    // can run before showMission sets the robot.
                    showMissionArea((CfgMission) msg.obj);
                    Message mymsg = Message.obtain();
                    mymsg.what = MSG_SET_SETP;
                    mymsg.obj = msg.obj;
                    sendMessage(mymsg);
                    break;
                // Second half of the edit-mode display, reached only through the message posted
                // above.
                case MSG_SET_SETP:
                    showMission((CfgMission) msg.obj);
                    break;
            }
        }
    };

    /**
     * Fills name and description and selects the mission's area without animation. If no area id
     * matches, selectAreaIndex keeps its previous value, which starts at 0.
     */
    private void showMissionArea(CfgMission mission) {
        EditText name = (EditText) findViewById(R.id.mission_name);
        EditText desc = (EditText) findViewById(R.id.mission_desc);
        name.setText(mission.getName());
        desc.setText(mission.getDesc());

        Area a = null;

        for (int i = 0; i < areaRobots.size(); i++) {
            if (mission.getAreaId() == areaRobots.get(i).getId()) {
                selectAreaIndex = i;
                a = areaRobots.get(i);
                break;
            }
        }
        // Looks up that area's point list in areaBussPoints by id, because the two lists need not
        // share positions.
        for (int i = 0; i < areaBussPoints.size(); i++) {
            if (areaBussPoints.get(i).getId() == areaRobots.get(selectAreaIndex).getId()) {
                bussPoints = areaBussPoints.get(i).getBps();
                break;
            }
        }

        Spinner spArea = (Spinner) findViewById(R.id.mission_area);
        spArea.setSelection(selectAreaIndex, false);

    }


    /**
     * Restores the robot choice and appends one row per stored step, in the order getSteps()
     * returns them.
     */
    private void showMission(CfgMission mission) {
        EditText name = (EditText) findViewById(R.id.mission_name);
        EditText desc = (EditText) findViewById(R.id.mission_desc);
        name.setText(mission.getName());
        desc.setText(mission.getDesc());

        Area a = null;

        for (int i = 0; i < areaRobots.size(); i++) {
            if (mission.getAreaId() == areaRobots.get(i).getId()) {
                selectAreaIndex = i;
                a = areaRobots.get(i);
                break;
            }
        }
        // Robot positions are offset by one for the placeholder entry: a robot at list index 2
        // gives spinner position 3. If no robot id matches, selectRobotIndex keeps its current
        // value.
        if (mission.isAssignRobot() && a != null) {
            for (int i = 0; i < a.getRobots().size(); i++) {
                if (mission.getRobotId() == a.getRobots().get(i).getId()) {
                    selectRobotIndex = i + 1;
                }
            }
            Spinner spRobot = (Spinner) findViewById(R.id.mission_robot);
            // Selecting the robot also fires the robot spinner listener, which stores the position
            // in selectRobotIndex.
            spRobot.setSelection(selectRobotIndex, true);
        }


        if (mission != null) {

            for (CfgMissionStep step : mission.getSteps()) {
                View mission_cfg_step = createSetpView(step);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layout.setMargins(5, 5, 5, 5);
                mission_step_line.addView(mission_cfg_step, layout);
            }
        }
    }


    /**
     * Validates the form, converts each step row back into a CfgMissionStep from its tags, and
     * sends an add or an update. Every early return re-enables the save button, because the
     * confirm dialog disabled it.
     */
    private void save() {
        EditText name = (EditText) findViewById(R.id.mission_name);
        String mName = name.getText().toString();
        if (mName == null || mName.length() < 1) {
            alert(getResources().getString(R.string.cfgmiss_add_set));
            findViewById(R.id.save).setEnabled(true);
            return;
        }
        // A null areaRobots means the first load never succeeded, so there is no area id to save.
        if (areaRobots == null) {
            alert(getResources().getString(R.string.cfgmiss_add_get_err));
            findViewById(R.id.save).setEnabled(true);
            return;
        }
        CfgMission mission = new CfgMission();
        mission.setName(mName);
        mission.setAreaId(areaRobots.get(selectAreaIndex).getId());
        // Spinner position 3, for example, saves the robot at list index 2 of the selected area.
        if (selectRobotIndex > 0) {
            for (int i = 0; i < areaRobots.get(selectAreaIndex).getRobots().size(); i++) {
                mission.setRobotId(areaRobots.get(selectAreaIndex).getRobots().get(selectRobotIndex - 1).getId());
            }
            mission.setAssignRobot(true);
        } else {
            mission.setAssignRobot(false);
        }
        mission.setDesc(((EditText) findViewById(R.id.mission_desc)).getText().toString());
        String priorityStr = ((EditText) findViewById(R.id.mission_desc)).getText().toString();


        List<CfgMissionStep> steps = new ArrayList<CfgMissionStep>();

        String seq;
        int bussPointId, operationId;
        seq = "";
        bussPointId = 0;
        operationId = 0;
        // Rows are read in display order, so deleting a row removes its step from the saved list.
        for (int i = 0; i < mission_step_line.getChildCount(); i++) {
            View stepView = mission_step_line.getChildAt(i);

            EditText thisEditText = (EditText) stepView.findViewById(R.id.mission_step_seq);
            seq = thisEditText.getText().toString();
            Spinner spPoint = (Spinner) stepView.findViewById(R.id.buss_point);
            // The point spinner tag is an Integer holding the id of the selected point or line; it
            // is missing or 0 when the area had nothing to list.
            Object pointTag = spPoint.getTag();
            bussPointId = pointTag == null ? 0 : (Integer) pointTag;
            operationId = 0;
            Spinner spOperation = (Spinner) stepView.findViewById(R.id.operation);
            // The operation spinner tag is the selected position as a String; "0" leaves
            // operationId at 0, and "3" maps to operations.get(2).
            String operationPos = (String) spOperation.getTag();
            if (operations != null && !operationPos.equalsIgnoreCase("0")) {
                CfgOperation thisOperation = operations.get(Integer.parseInt(operationPos) - 1);
                operationId = thisOperation.getId();
            }
            EditText thisDesc = (EditText) stepView.findViewById(R.id.mission_step_desc);
            String mission_desc = thisDesc.getText().toString();
            CfgMissionStep step = new CfgMissionStep();
            // The row tag is "0" for new rows and the stored id for loaded rows, so new steps save
            // with id 0.
            step.setId(Integer.parseInt((String) stepView.getTag()));
            // A non-numeric sequence aborts the whole save with an alert; no partial mission is
            // sent.
            try {
                step.setSeq(Integer.parseInt(seq));
            } catch (NumberFormatException e) {
                alert("序号必须是整数");
                findViewById(R.id.save).setEnabled(true);
                return;
            }
            step.setBussPointId(bussPointId);
            step.setOperationId(operationId);
            step.setDesc(mission_desc);
            Spinner spArea = (Spinner) stepView.findViewById(R.id.buss_area);
            // The step's area comes from its own area spinner tag, which can differ from the
            // mission's area.
            int thisAreaId = (Integer) spArea.getTag();
            step.setAreaId(thisAreaId);
            // areas with lines store the selected id as a line, otherwise as a point
            for (Area a : areaBussPoints) {
                // For example, a point-spinner tag of 12 in an area with lines saves as bussLineId
                // 12 and bussPointId 0.
                if (a.getId() == step.getAreaId()) {
                    if (a.getBls().isEmpty()) {
                        step.setBussPointId(bussPointId);
                        step.setBussLineId(0);
                    } else {
                        step.setBussPointId(0);
                        step.setBussLineId(bussPointId);
                    }
                    break;
                }
            }
            if (missionId > 0) {
                step.setMissionId(missionId);
            }
            steps.add(step);
        }
        mission.setSteps(steps);
        // The loading indicator stays visible until one of the add or update result messages hides
        // it.
        loading.show();
        if (missionId > 0) {
            mission.setId(missionId);
            service.updateMission(mission);
        } else {
            service.addMission(mission);
        }
    }


    /**
     * Save goes through a confirm dialog; add-step appends a blank row to the step container.
     */
    private void bundleButtonEvent() {
        mission_step_line = (LinearLayout) findViewById(R.id.mission_step_line);


        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new PublicAlert(CfgMissionAddModActivity.this, getResources().getString(R.string.alert_save),
                        getResources().getString(R.string.cancel), getResources().getString(R.string.ok), v,
                        new PublicAlertListener() {
                            @Override
                            public void showBefore() {

                            }

                            // Disabling save before calling save() blocks repeat submissions while
                            // a request is pending; each failure path turns it back on.
                            @Override
                            public void ok() {
                                findViewById(R.id.save).setEnabled(false);
                                save();
                            }

                            @Override
                            public void ok(String input) {

                            }

                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void dismiss() {

                            }
                        });
            }
        });

        findViewById(R.id.add_step).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A fresh step takes the no-id branch of createSetpView, which gives it the next
                // sequence number and row tag "0".
                CfgMissionStep step = new CfgMissionStep();
                View mission_cfg_step = createSetpView(step);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layout.setMargins(5, 5, 5, 5);
                mission_step_line.addView(mission_cfg_step, layout);
            }
        });
    }

    /**
     * Inflates one step row and binds its area, point/line and operation spinners. The area, point
     * and operation positions are restored from the step when it has a positive id, and default to
     * position 0 for a new row.
     */
    private View createSetpView(final CfgMissionStep step) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View mission_cfg_step = inflater.inflate(R.layout.mission_cfg_step, null);
        // Deleting only removes the view; the step disappears from the mission on the next save.
        mission_cfg_step.findViewById(R.id.del_step).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mission_step_line.removeView(mission_cfg_step);
            }
        });
        int stepAreaId;
        int stepAreaIdIndex = 0;
        int i = 0;
        // Step area names mirror areaRobots so that a position in this spinner indexes areaRobots
        // directly.
        String[] a = new String[areaRobots.size()];
        for (i = 0; i < areaRobots.size(); i++) {
            Log.i("LOGIN", areaRobots.get(i).getName());
            a[i] = areaRobots.get(i).getName();
            if (step != null) {
                if (areaRobots.get(i).getId() == step.getAreaId()) {
                    stepAreaIdIndex = i;
                }
            }
        }

        int bussPointIndex = 0;
        int operationIndex = 0;

        // Only steps with a positive id are treated as stored ones; the rest get default
        // selections.
        if (step != null && step.getId() > 0) {
            stepAreaId = step.getAreaId();
            EditText seq = (EditText) mission_cfg_step.findViewById(R.id.mission_step_seq);
            seq.setText(step.getSeq() + "");
            EditText desc = (EditText) mission_cfg_step.findViewById(R.id.mission_step_desc);
            desc.setText(step.getDesc());
            // save() parses this tag back into the step id.
            mission_cfg_step.setTag(step.getId() + "");
            EditText thisEditText = (EditText) mission_cfg_step.findViewById(R.id.mission_step_seq);
            thisEditText.setText(step.getSeq() + "");
            Log.i("LOGIN", "显示步骤：" + step.getBussLineId() + " - " + step.getBussPointId());
            // A step with a point id is located among the area's points, otherwise among its
            // lines; this index is then applied to whichever list bundleStepAreaPointSpinner shows
            // for that area.
            for (Area area : areaBussPoints) {
                if (area.getId() == step.getAreaId()) {
                    if (step.getBussPointId() > 0) {
                        for (i = 0; i < area.getBps().size(); i++) {
                            BussPoint bp = area.getBps().get(i);
                            if (bp.getId() == step.getBussPointId()) {
                                bussPointIndex = i;
                                break;
                            }
                        }
                    } else {
                        for (i = 0; i < area.getBls().size(); i++) {
                            BussLine bp = area.getBls().get(i);
                            if (bp.getId() == step.getBussLineId()) {
                                bussPointIndex = i;
                                break;
                            }
                        }
                    }
                }
            }
            // Operation index is shifted by one for the placeholder: an operation at list index 0
            // becomes spinner position 1. With no match it stays at 0, meaning no operation.
            if (operations != null) {
                for (i = 0; i < operations.size(); i++) {
                    if (operations.get(i).getId() == step.getOperationId()) {
                        operationIndex = i + 1;
                        break;
                    }
                }
            }
            Log.i("LOGIN", "显示业务步骤：" + step.getSeq() + "  BussPointId=" + step.getBussPointId() + "  bussPointIndex=" + bussPointIndex);
            bundleStepSpinner(mission_cfg_step, bussPointIndex, operationIndex);
        } else {
            // New rows start in the first area, which matches stepAreaIdIndex staying at 0.
            stepAreaId = areaRobots.get(0).getId();
            EditText thisEditText = (EditText) mission_cfg_step.findViewById(R.id.mission_step_seq);
            // Post-increment shows the current counter and advances it, so the first added row
            // shows 1 and the next shows 2.
            thisEditText.setText((stepSeqId++) + "");
            mission_cfg_step.setTag("0");
            bundleStepSpinner(mission_cfg_step, 0, 0);
        }

        ArrayAdapter<String> adapterArea = new ArrayAdapter<String>(this, R.layout.spinner_text, a);
        adapterArea.setDropDownViewResource(R.layout.spinner_item);
        Spinner spArea = (Spinner) mission_cfg_step.findViewById(R.id.buss_area);
        spArea.setAdapter(adapterArea);
        spArea.setSelection(stepAreaIdIndex, true);
        // The tag holds the area id, not the position, so save() reads it without looking it up in
        // areaRobots.
        spArea.setTag(stepAreaId);
        // On an area change, the tag is updated and the point/line spinner is rebound for the new
        // area. The step's stored point or line stays selected only when the chosen area is the
        // step's own area; any other area starts at position 0.
        spArea.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                parent.setTag(areaRobots.get(position).getId());
                int bindex = 0;
                if (step == null) {
                    step.setAreaId(areaRobots.get(position).getId());
                }

                if (step == null || areaRobots.get(position).getId() != step.getAreaId()) {
                    bindex = 0;
                } else {
                    for (Area area : areaBussPoints) {
                        if (area.getId() == step.getAreaId()) {
                            if (!area.getBls().isEmpty()) {
                                for (int i = 0; i < area.getBls().size(); i++) {
                                    BussLine bl = area.getBls().get(i);
                                    if (bl.getId() == step.getBussLineId()) {
                                        bindex = i;
                                        break;
                                    }
                                }
                            } else {
                                for (int i = 0; i < area.getBps().size(); i++) {
                                    BussPoint bp = area.getBps().get(i);
                                    if (bp.getId() == step.getBussPointId()) {
                                        bindex = i;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Rebinding replaces the point spinner's adapter, tag and listener, so the old
                // area's selection does not carry over.
                bundleStepAreaPointSpinner((Spinner) mission_cfg_step.findViewById(R.id.buss_point), areaRobots.get(position).getId(), bindex);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        bundleStepAreaPointSpinner((Spinner) mission_cfg_step.findViewById(R.id.buss_point), stepAreaId, bussPointIndex);
        return mission_cfg_step;
    }

    private void getBussPoint() {
        CfgBussPService bPService = new CfgBussPService(((MyApplication) getApplication()).getInstance().getUser_2(),
                mHandler);
        bPService.queryBussPoint(-1, -1, "");
    }


    /**
     * Fills a step's point spinner with either the area's lines, when it has any, or its points,
     * and keeps the spinner tag equal to the id at the selected position. Returns early without
     * touching the spinner if the area data has not loaded.
     */
    private void bundleStepAreaPointSpinner(Spinner spPoint, final int areaId, int bussPointIndex) {
        if (areaBussPoints == null) {
            return;
        }
        List<BussPoint> thisAreaBussPoints = null;
        List<BussLine> thisAreaBussLines = null;
        boolean isUsePoint = true;
        Log.i("LOGIN", "bundleStepAreaPointSpinner;areaId=" + areaId + "  bussPointIndex=" + bussPointIndex);
        // Area match is by id; an unknown area id leaves both lists null and falls into the empty
        // case below.
        for (Area area : areaBussPoints) {
            if (areaId == area.getId()) {
                if (area.getBls().isEmpty()) {
                    thisAreaBussPoints = area.getBps();
                    isUsePoint = true;
                    Log.i("LOGIN", "使用点位");
                } else {
                    thisAreaBussLines = area.getBls();
                    isUsePoint = false;
                    Log.i("LOGIN", "使用线路");
                }
                break;
            }
        }
        // When the area has nothing to list or is not found, the spinner is emptied and its tag
        // set to 0.
        if ((thisAreaBussPoints == null || thisAreaBussPoints.isEmpty())
                && (thisAreaBussLines == null || thisAreaBussLines.isEmpty())) {
            Log.i("LOGIN", "全空");
            spPoint.setAdapter(null);
            spPoint.setTag(0);
            return;
        }

        // Example: an area with 2 lines and 5 points lists only the 2 lines, and position 1 tags
        // the spinner with the second line's id.
        int len;
        if (isUsePoint) {
            len = thisAreaBussPoints.size();
        } else {
            len = thisAreaBussLines.size();
        }
        String[] a = new String[len];
        for (int i = 0; i < a.length; i++) {
            if (isUsePoint) {
                a[i] = thisAreaBussPoints.get(i).getName();
            } else {
                a[i] = thisAreaBussLines.get(i).getName();
                Log.i("LOGIN", "选择线路：" + a[i]);
            }
        }
        ArrayAdapter<String> adapterPoint = new ArrayAdapter<String>(this, R.layout.spinner_text_min, a);
        adapterPoint.setDropDownViewResource(R.layout.spinner_item_min);
        spPoint.setAdapter(adapterPoint);
        // bussPointIndex must be within the chosen list, since the tag is read with
        // get(bussPointIndex).
        spPoint.setSelection(bussPointIndex, true);
        if (isUsePoint) {
            spPoint.setTag(thisAreaBussPoints.get(bussPointIndex).getId());
        } else {
            spPoint.setTag(thisAreaBussLines.get(bussPointIndex).getId());
        }

        // The listener searches areaBussPoints again on each selection and applies the same
        // lines-before-points rule, so position maps to the same list the adapter was built from.
        spPoint.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                for (Area area : areaBussPoints) {
                    if (areaId == area.getId()) {
                        if (area.getBls().isEmpty()) {
                            parent.setTag(area.getBps().get(position).getId());
                        } else {
                            parent.setTag(area.getBls().get(position).getId());
                        }
                        break;
                    }
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Binds a row's operation spinner with a leading no-operation entry and keeps the selected
     * position, as a String, in its tag. Without operations loaded the spinner stays unbound.
     */
    private void bundleStepSpinner(View stepview, int bussPointIndex, int operationIndex) {
        if (areaBussPoints == null) {
            Log.i("LOGIN", "区域");
            return;
        }
        if (operations == null) {
            return;
        }
        // Array length is one more than the operation count to make room for the placeholder at
        // position 0.
        String[] b = new String[operations.size() + 1];
        b[0] = "--不作业--";
        for (int i = 0; i < operations.size(); i++) {
            b[i + 1] = operations.get(i).getName();
        }
        ArrayAdapter<String> adapteroperation = new ArrayAdapter<String>(this, R.layout.spinner_text_min, b);
        adapteroperation.setDropDownViewResource(R.layout.spinner_item_min);
        final Spinner operation = (Spinner) stepview.findViewById(R.id.operation);
        operation.setAdapter(adapteroperation);
        operation.setSelection(operationIndex, true);
        // Set directly as well as in the listener so save() has a tag even if no selection
        // callback fires.
        operation.setTag(operationIndex + "");

        operation.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                operation.setTag(position + "");
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Binds the mission area spinner and the robot spinner for the selected area, and installs the
     * listener that keeps the robot spinner and step rows in step with the mission area.
     */
    private void bundleSpinnerTxt() {
        // Also reached when the area-robots request failed, in which case neither the area spinner
        // nor the robot spinner is bound.
        if (areaRobots == null) {
            Log.i("LOGIN", "机器人区域空");
            return;
        }
        String[] a = new String[areaRobots.size()];
        for (int i = 0; i < areaRobots.size(); i++) {
            Log.i("LOGIN", areaRobots.get(i).getName());
            a[i] = areaRobots.get(i).getName();
        }
        ArrayAdapter<String> adapterArea = new ArrayAdapter<String>(this, R.layout.spinner_text, a);
        adapterArea.setDropDownViewResource(R.layout.spinner_item);

        Spinner spArea = (Spinner) findViewById(R.id.mission_area);
        spArea.setAdapter(adapterArea);
        // selectAreaIndex is 0 on the first load; edit mode changes it later in showMissionArea.
        spArea.setSelection(selectAreaIndex, true);

        bundleRobotSpinner();


        // Each mission area change updates selectAreaIndex and bussPoints, rebuilds the robot
        // list, and resets every step row's operation to the no-operation entry; the step rows'
        // own area and point spinners are left as they are.
        spArea.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                selectAreaIndex = position;
                for (int i = 0; i < areaBussPoints.size(); i++) {
                    if (areaBussPoints.get(i).getId() == areaRobots.get(selectAreaIndex).getId()) {
                        bussPoints = areaBussPoints.get(i).getBps();
                        break;
                    }
                }

                // Rebinding the robot spinner clears any robot choice, since the old area's robots
                // no longer apply.
                bundleRobotSpinner();
                Log.i("LOGIN", "区域切换：selectAreaId=" + selectAreaIndex + "sn=" + mission_step_line.getChildCount());
                for (int i = 0; i < mission_step_line.getChildCount(); i++) {
                    bundleStepSpinner(mission_step_line.getChildAt(i), 0, 0);
                }


            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Lists the robots of the area at selectAreaIndex as "id-name" after a placeholder for no
     * robot, and resets the robot choice to that placeholder.
     */
    private void bundleRobotSpinner() {
        int robotNum = 0;
        for (int i = 0; i < areaRobots.get(selectAreaIndex).getRobots().size(); i++) {
            robotNum++;
        }
        // One extra slot for the placeholder: an area with 3 robots gives a 4-entry list.
        String[] a = new String[robotNum + 1];
        a[0] = "--不指定--";
        for (int i = 0; i < areaRobots.get(selectAreaIndex).getRobots().size(); i++) {
            a[i + 1] = areaRobots.get(selectAreaIndex).getRobots().get(i).getId() + "-" + areaRobots.get(selectAreaIndex).getRobots().get(i).getName();
        }
        ArrayAdapter<String> adapterRobot = new ArrayAdapter<String>(this, R.layout.spinner_text, a);
        adapterRobot.setDropDownViewResource(R.layout.spinner_item);
        Spinner spRobot = (Spinner) findViewById(R.id.mission_robot);
        spRobot.setAdapter(adapterRobot);
        spRobot.setSelection(0, true);
        // Reset here so that a robot index from the previous area can never be saved against the
        // new one.
        selectRobotIndex = 0;
        // The listener keeps selectRobotIndex equal to the spinner position that save() reads.
        spRobot.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                selectRobotIndex = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
