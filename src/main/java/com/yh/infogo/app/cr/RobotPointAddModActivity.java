/*
 * Form for adding a physical point to a robot or editing an existing one, opened by
 * RobotPointActivity with the point's fields in a "Message" bundle. onCreate chooses add or modify
 * mode from robot_point_id and fills the fields in modify mode. The save button checks the input,
 * disables itself and calls RobotPointService add or update. mHandler finishes the screen on
 * success and re-enables the button on failure so the user can retry.
 */
package com.yh.infogo.app.cr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.RobotPoint;

public class RobotPointAddModActivity extends BackActivity {
	private RobotPointService service;
	private int robotId;
	private int robotPointId;
	private int bussPointId;
	private String mapName;
	private String robotName;
	private boolean isLaser;
	private TextView addButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		this.setContentView(R.layout.robot_point_modfy);
		Bundle bundle = this.getIntent().getBundleExtra("Message");
		// Defaults to -1 if missing; only a value above 0 selects modify mode, so both 0 and -1
		// mean add.
		robotPointId = bundle.getInt("robot_point_id", -1);
		robotId = bundle.getInt("robot_id", -1);
		robotName = bundle.getString("robot_name");
		// Sent unchanged with every save; this form has no field for the mapping.
		bussPointId = bundle.getInt("BUSS_POINT_ID", 0);
		this.isLaser = bundle.getBoolean("is_laser");
		mapName = bundle.getString("MAP_NAME", null);
		String titleName = "增加机器人(" + this.robotName + ")物理点位";
		if (mapName != null) {
			titleName = "增加机器人(" + this.robotName + "-地图" + this.mapName + ")物理点位";
		}
		if (robotPointId > 0) {
			titleName = "修改机器人(" + robotName + ")物理点位";
			((EditText) findViewById(R.id.point_code)).setText(bundle.getString("CODE"));
			((EditText) findViewById(R.id.point_name)).setText(bundle.getString("NAME"));
			((EditText) findViewById(R.id.point_x)).setText(bundle.getString("X"));
			((EditText) findViewById(R.id.point_y)).setText(bundle.getString("Y"));
		}

		// Non-laser robots have no coordinates to enter, so the X/Y line is hidden.
		if (!this.isLaser) {
			this.findViewById(R.id.point_line).setVisibility(View.GONE);
		}
		super.setActionBar(titleName);
		this.addButton = (TextView) this.findViewById(R.id.add_mdify);
		if (robotPointId > 0) {
			this.addButton.setText("修  改");
		}
		MyApplication application = (MyApplication) this.getApplication();
		User user = application.getInstance().getUser_2();
		service = new RobotPointService(user, mHandler);
		this.bundleButtonEvent();
	}

	/**
	 * Validation returns early with an alert and leaves the button enabled: the code is always
	 * required, X and Y only for laser robots.
	 */
	private void bundleButtonEvent() {
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RobotPoint rp = new RobotPoint();
				rp.setId(robotPointId);
				rp.setRobotId(robotId);
				rp.setBussPointId(bussPointId);

				String code = ((EditText) RobotPointAddModActivity.this.findViewById(R.id.point_code)).getText().toString();
				if (code == null || code.length() < 1) {
					alert("请设置点位编码，该点位编码将作为和小车通信的点位编码");
					return;
				}
				String x = ((EditText) RobotPointAddModActivity.this.findViewById(R.id.point_x)).getText().toString();

				String y = ((EditText) RobotPointAddModActivity.this.findViewById(R.id.point_y)).getText().toString();
				if (RobotPointAddModActivity.this.isLaser) {
					if (x == null || x.length() < 1) {
						alert("请设置机器人在该点的X坐标");
						return;
					}
					if (y == null || y.length() < 1) {
						alert("请设置机器人在该点的Y坐标");
						return;
					}
				}

				// Stays disabled until mHandler gets a reply, so a second tap cannot send a
				// duplicate request.
				addButton.setEnabled(false);
				rp.setCode(((EditText) findViewById(R.id.point_code)).getText()
						.toString());
				rp.setName(((EditText) findViewById(R.id.point_name)).getText()
						.toString());
				rp.setX(((EditText) findViewById(R.id.point_x)).getText()
						.toString());
				rp.setY(((EditText) findViewById(R.id.point_y)).getText()
						.toString());

				rp.setMapName(mapName);
				// A new point of a laser robot is sent with the X and Y typed; other robots have no
				// coordinates to type, so theirs go as "0". An update sends the coordinates entered.
				if (rp.getId() < 1) {
					if (!isLaser) {
						rp.setX("0");
						rp.setY("0");
					}
					service.add(robotId, rp);
				} else {
					service.update(robotId, rp);
				}
			}
		});
	}

	/**
	 * Success closes the form, and the list screen then reloads in its onResume; failure keeps the
	 * entered values for another try.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RobotPointService.ADD_FAIL:
					alert("增加点位失败");
					addButton.setEnabled(true);
					break;
				case RobotPointService.ADD_SUCCESS:
					alert("增加点位成功");
					finish();
					break;
				case RobotPointService.UPDATE_FAIL:
					alert("修改点位失败");
					addButton.setEnabled(true);
					break;
				case RobotPointService.UPDATE_SUCCESS:
					alert("修改点位成功");
					finish();
					break;
			}
		}
	};

	protected void onResume() {
		super.onResume();
	}
}
