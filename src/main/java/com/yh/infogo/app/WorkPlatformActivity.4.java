package com.yh.infogo.app;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.YHUtil;

/**
 * Work screen that hosts the map view. Its options panel toggles map display flags and edits the
 * robot image scale.
 */
public class WorkPlatformActivity extends Activity implements MapOpInterface, MenuClickInterface {

    /**
     * Scale for the robot image. It is set only from the scale dialog in this panel. The persisted
     * text lives under "ROBOT_IMG_SCALE".
     */
    private float AGV_IMG_SCALE;
    private MatrixImageView map;

    /**
     * Persisted through YHUtil.saveValue when toggled. The display flags below are not.
     */
    private boolean isOpenAutoScale;
    private boolean isLockImg;
    private boolean isShowLine;
    private boolean isShowXLine;
    private boolean isShowLineDir;
    private boolean isShowPoint;
    private boolean isShowPointRun;
    private boolean isShowLight;
    private boolean isShowBk;
    private boolean isShowRobot;
    private boolean isShowRobotImg;
    private boolean isShowAgvPosP;
    private boolean isShowLineBiZhang;


    /**
     * Builds the map display options panel. Each option row gets its starting check icon and a
     * click listener that flips the matching field. The starting icon is set through layout, but
     * every listener finds its icon again under R.id.funop_content, so layout must sit inside that
     * container before any row is clicked.
     */
    private void bundleMapShowEvent(View layout) {
        if (!isOpenAutoScale) {
            ((ImageView) layout.findViewById(R.id.mapop_view_autoscale_line_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_autoscale_line_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_autoscale_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("LOGIN","点击线路显示控制："+isShowLine);
                // Auto-scale and lock are the only options written to storage, as the strings
                // "true"/"false". Every other flag in this panel lives only in this activity
                // instance.
                if (isOpenAutoScale) {
                    isOpenAutoScale = false;
                    YHUtil.saveValue(WorkPlatformActivity.this, "isOpenAutoScale", "false");
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_autoscale_line_img)).setImageResource(R.drawable.login_check_normal);
                } else {
                    isOpenAutoScale = true;
                    YHUtil.saveValue(WorkPlatformActivity.this, "isOpenAutoScale", "true");
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_autoscale_line_img)).setImageResource(R.drawable.login_check_select);
                }
                map.invalidate();
            }
        });

        // From here down, every display flag uses the reverse icon mapping: true shows
        // login_check_normal and false shows login_check_select. Only isOpenAutoScale and
        // isLockImg show login_check_select for true. Keep each listener's icon branch matching
        // its setup branch, or the icon will contradict the flag after the first click.
        if (isShowLine) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_line_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_line_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("LOGIN","点击线路显示控制："+isShowLine);
                if (isShowLine) {
                    isShowLine = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_line_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowLine = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_line_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });

        if (!isLockImg) {
            ((ImageView) layout.findViewById(R.id.mapop_view_lock_line_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_lock_line_img)).setImageResource(R.drawable.login_check_select);
        }
        // Pushes the restored lock state into the map when the panel is built, so the map matches
        // the icon before any click. Skipped while map is null.
        if (map != null)
            map.setLockImg(isLockImg);
        layout.findViewById(R.id.mapop_view_lock_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("LOGIN","点击线路显示控制："+isShowLine);
                if (isLockImg) {
                    isLockImg = false;
                    YHUtil.saveValue(WorkPlatformActivity.this, "isLockImg", "false");
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_lock_line_img)).setImageResource(R.drawable.login_check_normal);
                } else {
                    isLockImg = true;
                    YHUtil.saveValue(WorkPlatformActivity.this, "isLockImg", "true");
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_lock_line_img)).setImageResource(R.drawable.login_check_select);
                }
                // All listeners call map.invalidate() without a check, so map must be set before
                // any row in this panel is clicked.
                if (map != null)
                    map.setLockImg(isLockImg);
                map.invalidate();
            }
        });

        if (isShowXLine) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_xline_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_xline_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_xline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("LOGIN","点击线路显示控制："+isShowLineDir);
                if (isShowXLine) {
                    isShowXLine = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_xline_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowXLine = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_xline_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });

        if (isShowLineDir) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_line_dir_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_line_dir_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_line_direction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("LOGIN","点击线路显示控制："+isShowLineDir);
                if (isShowLineDir) {
                    isShowLineDir = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_line_dir_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowLineDir = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_line_dir_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });

        if (isShowLight) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_light_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_light_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_light).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowLight) {
                    isShowLight = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_light_img)).setImageResource(R.drawable.login_check_select);

                } else {
                    isShowLight = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_light_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });

        if (isShowLineBiZhang) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_bizhang_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_bizhang_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_bizhang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowLineBiZhang) {
                    isShowLineBiZhang = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_bizhang_img)).setImageResource(R.drawable.login_check_select);

                } else {
                    isShowLineBiZhang = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_bizhang_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });

        if (isShowPoint) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_point_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_point_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowPoint) {
                    isShowPoint = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_point_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowPoint = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_point_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });

        if (isShowPointRun) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_point_run_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_point_run_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_point_run).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowPointRun) {
                    isShowPointRun = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_point_run_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowPointRun = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_point_run_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });

        if (isShowBk) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_bk_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_bk_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_bk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowBk) {
                    isShowBk = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_bk_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowBk = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_bk_img)).setImageResource(R.drawable.login_check_normal);
                }
                // Unlike the other options, toggling the background calls resetMap() instead of
                // only invalidating the map.
                resetMap();
            }
        });

        if (isShowRobot) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_robot_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_robot_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_robot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowRobot) {
                    isShowRobot = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_robot_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowRobot = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_robot_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });


        // Both robot-drawing flags get their icons set before either listener is attached. The two
        // rows toggle independently.
        if (isShowRobotImg) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_robot_type_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_robot_type_img)).setImageResource(R.drawable.login_check_select);
        }
        if (isShowAgvPosP) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_robotpos_type_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_robotpos_type_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_robot_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowRobotImg) {
                    isShowRobotImg = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_robot_type_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowRobotImg = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_robot_type_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });
        layout.findViewById(R.id.mapop_view_show_robotpos_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowAgvPosP) {
                    isShowAgvPosP = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_robotpos_type_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowAgvPosP = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_robotpos_type_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });


        // Fall back to 0.5 when the stored scale is missing or not a number
        String rao = YHUtil.getValue(WorkPlatformActivity.this, "ROBOT_IMG_SCALE");
        try {
            Double.parseDouble(rao);
        } catch (Exception e) {
            rao = "0.5";
        }
        // Writes the checked value back, so the stored key always holds parseable text after the
        // panel is built, e.g. missing -> "0.5".
        YHUtil.saveValue(WorkPlatformActivity.this, "ROBOT_IMG_SCALE", rao);
        ((TextView) layout.findViewById(R.id.robot_img_scale)).setText(rao);


        layout.findViewById(R.id.mapop_view_robot_img_scale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View fun_v) {
                // The dialog is prefilled with the stored scale text. Of the listener callbacks,
                // only ok(String) acts; the others are intentionally empty.
                new PublicAlert(WorkPlatformActivity.this, "修改小车图片比例", "" + YHUtil.getValue(WorkPlatformActivity.this, "ROBOT_IMG_SCALE"),
                        "取消", "确定", fun_v, new PublicAlertListener() {
                    @Override
                    public void showBefore() {
                    }

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void ok() {
                    }

                    @Override
                    public void dismiss() {
                    }

                    @Override
                    public void ok(String input) {
                        try {
                            // Null or empty input is only logged. The scale, the stored value and
                            // the label stay unchanged.
                            if (input != null && input.length() >= 1) {
                                // Parsing comes before saving, so input that Float.parseFloat
                                // rejects, e.g. "abc", throws first and is never stored. For
                                // "1.2", AGV_IMG_SCALE becomes 1.2f, and "1.2" is saved and shown.
                                // The label and storage keep the raw text, so "1.50" stays "1.50".
                                AGV_IMG_SCALE = Float.parseFloat(input);
                                YHUtil.saveValue(WorkPlatformActivity.this, "ROBOT_IMG_SCALE", input);
                                ((TextView) findViewById(R.id.funop_content).findViewById(R.id.robot_img_scale)).setText(input);
                            } else {
                                Log.i("LOGIN", "input 空");
                            }
                        } catch (Exception e) {
                            Log.i("LOGIN", "异常修改点位");
                        }
                    }
                });
            }
        });

    }

}
