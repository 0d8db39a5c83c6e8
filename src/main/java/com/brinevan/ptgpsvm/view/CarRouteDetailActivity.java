/*
 * Plays back a vehicle's recorded track on a map, driven by a play/pause button, a stop button, a
 * speed seek bar and a position seek bar. The track arrives as a parcelable extra. A
 * RouteMapViewProcessorAnim is built from it on a worker thread, then attached to the map view on
 * the UI thread before the controls are wired up. The currentStatus state machine (NORMAL,
 * PLAYING, PAUSE, STOP) is shared by the click handler, both seek bar listeners and the animation
 * callbacks. The position seek bar's tag is a boolean that is true while the user drags, and
 * callbacks check it before moving the bar.
 */
package com.brinevan.ptgpsvm.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.adapter.RouteMapViewProcessorAnim;
import com.brinevan.ptgpsvm.bean.response.CarRouteQueryResBean;
import com.brinevan.ptgpsvm.widget.CustomMapView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_route_detail)
public class CarRouteDetailActivity extends BaseActivity {
    /**
     * Intent extra key for the CarRouteQueryResBean; CarRouteQueryActivity fills it before
     * starting this screen.
     */
    public final static String CAR_ROUTE_DATA = "CAR_ROUTE_DATA";
    /**
     * Starts at NORMAL, so the first tap on play goes straight to PLAYING.
     */
    private PlayStatus currentStatus = PlayStatus.NORMAL;
    /**
     * Stays 0 until the speed seek bar reports a change; it is passed unchanged to every startAnim
     * call.
     */
    private int speedLevel = 0;
    /**
     * Assigned on the worker thread in init, so it is null until that thread finishes and initView
     * has run.
     */
    RouteMapViewProcessorAnim routeMapViewProcessor;
    @ViewInject(R.id.route_map_view)
    private CustomMapView routeMapView;
    @ViewInject(R.id.car_route_play_btn)
    private ImageButton carRoutePlayBtn;
    @ViewInject(R.id.car_route_speed_btn)
    private ImageView carRouteSpeedBtn;
    @ViewInject(R.id.car_route_speed_layout)
    private LinearLayout carRouteSpeedLayout;
    @ViewInject(R.id.car_route_seekbar_speed)
    private SeekBar carRouteSeekbarSpeed;
    @ViewInject(R.id.car_route_seekbar_progress)
    private SeekBar carRouteSeekbarProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                // The wait dialog stays up until the worker thread in init has built the
                // processor.
                showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
                init();
            }
        });
    }

    private void init() {
        final CarRouteQueryResBean resBean = getIntent().getParcelableExtra(CAR_ROUTE_DATA);
        // With no extra or no track, nothing further is built.
        if (resBean != null && resBean.track != null) {
            // The processor is constructed off the UI thread, and everything touching views is
            // posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    routeMapViewProcessor = new RouteMapViewProcessorAnim(CarRouteDetailActivity.this, resBean.track);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissAlertDialog();
                            // The processor must be set before create(), and initView comes last
                            // because it reads getDataSize() from that processor.
                            routeMapView.setProcessor(routeMapViewProcessor);
                            routeMapView.create();
                            initView();
                        }
                    });
                }
            }).start();
        }
    }

    private void initView() {
        // The tag must hold a Boolean before any callback casts it; false means no drag is in
        // progress.
        carRouteSeekbarProgress.setTag(false);
        carRouteSeekbarProgress.setProgress(0);
        // Max is the last point index, so progress maps directly to a track point; for example, 50
        // points gives progress 0 to 49.
        carRouteSeekbarProgress.setMax(routeMapViewProcessor.getDataSize() - 1);
        carRouteSeekbarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Divides progress by 10 and rounds up: 0 gives level 0, 1 to 10 give 1, and 25
                // gives 3.
                speedLevel = (int) Math.ceil((float) progress / 10);
                // While playing, the animation is restarted at the new level from its current
                // position; in any other state only speedLevel is stored.
                if (currentStatus == PlayStatus.PLAYING) {
                    routeMapViewProcessor.startAnim(speedLevel, new RouteMapViewProcessorAnim.IndexInterface() {
                        @Override
                        public void callBack(int index, boolean endFlag) {
                            // Reported indexes are ignored while the user is dragging, so they
                            // don't override the thumb.
                            if (!(boolean) carRouteSeekbarProgress.getTag()) {
                                carRouteSeekbarProgress.setProgress(index);
                            }
                            // At the end, status becomes STOP and the play icon is reset, with the
                            // icon change posted through runOnUiThread.
                            if (endFlag) {
                                currentStatus = PlayStatus.STOP;
                                routeMapViewProcessor.stopAnim();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        carRoutePlayBtn.setImageResource(R.mipmap.route_play_normal);
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        carRouteSeekbarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for setProgress calls from callbacks alike, so the
                // marker always follows the bar.
                routeMapViewProcessor.drawTargetPointMarkerCenter(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks a drag and halts playback so the animation and the user don't both move
                // the bar.
                carRouteSeekbarProgress.setTag(true);
                routeMapViewProcessor.stopAnim();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing at either end counts as finished playback; for example, with max 49,
                // releasing at 0 or 49 sets STOP.
                if (seekBar.getProgress() <= 0 || seekBar.getProgress() >= seekBar.getMax()) {
                    currentStatus = PlayStatus.STOP;
                    routeMapViewProcessor.stopAnim();
                    carRoutePlayBtn.setImageResource(R.mipmap.route_play_normal);
                }
                // Moves the animation cursor to the released position, so resumed playback
                // continues from there.
                routeMapViewProcessor.setIndex(seekBar.getProgress());
                if (currentStatus == PlayStatus.PLAYING) {
                    routeMapViewProcessor.startAnim(speedLevel, new RouteMapViewProcessorAnim.IndexInterface() {
                        @Override
                        public void callBack(int index, boolean endFlag) {
                            if (!(boolean) carRouteSeekbarProgress.getTag()) {
                                carRouteSeekbarProgress.setProgress(index);
                            }
                            if (endFlag) {
                                currentStatus = PlayStatus.STOP;
                                routeMapViewProcessor.stopAnim();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        carRoutePlayBtn.setImageResource(R.mipmap.route_play_normal);
                                    }
                                });
                            }
                        }
                    });
                }
                // The tag is cleared only after playback has been restarted, which lets its
                // callbacks drive the bar again.
                carRouteSeekbarProgress.setTag(false);
            }
        });
    }

    /**
     * The play case first turns STOP into NORMAL, rewinding when progress equals max and otherwise
     * keeping the position. NORMAL or PAUSE then starts playback, and PLAYING pauses. For example,
     * after a finished run with progress 49 of 49, a tap resets to 0 and plays from the start.
     */
    @Event(value = {R.id.car_route_speed_btn, R.id.car_route_play_btn, R.id.car_route_stop_btn})
    private void doClickToggleMenu(final View v) {
        switch (v.getId()) {
            case R.id.car_route_play_btn:
                if (currentStatus == PlayStatus.STOP) {
                    currentStatus = PlayStatus.NORMAL;
                    if (carRouteSeekbarProgress.getProgress() == carRouteSeekbarProgress.getMax()) {
                        carRouteSeekbarProgress.setProgress(0);
                        routeMapViewProcessor.resetAnim();
                    } else {
                        carRouteSeekbarProgress.setProgress(carRouteSeekbarProgress.getProgress());
                        routeMapViewProcessor.stopAnim();
                    }
                }
                if (currentStatus == PlayStatus.NORMAL || currentStatus == PlayStatus.PAUSE) {
                    ((ImageButton) v).setImageResource(R.mipmap.route_play_playing);
                    currentStatus = PlayStatus.PLAYING;
                    routeMapViewProcessor.startAnim(speedLevel, new RouteMapViewProcessorAnim.IndexInterface() {
                        @Override
                        public void callBack(int index, boolean endFlag) {
                            // This callback sets progress without checking the drag tag.
                            carRouteSeekbarProgress.setProgress(index);
                            if (endFlag) {
                                currentStatus = PlayStatus.STOP;
                                routeMapViewProcessor.stopAnim();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        (((ImageButton) v)).setImageResource(R.mipmap.route_play_normal);
                                    }
                                });
                            }
                        }
                    });
                } else if (currentStatus == PlayStatus.PLAYING) {
                    ((ImageButton) v).setImageResource(R.mipmap.route_play_normal);
                    // pauseAnim leaves the position intact, so the next tap resumes from it with
                    // the current speedLevel.
                    currentStatus = PlayStatus.PAUSE;
                    routeMapViewProcessor.pauseAnim();
                }
                break;
            // Returns to NORMAL at index 0; the icon is reset explicitly because this button is
            // not v.
            case R.id.car_route_stop_btn:
                carRoutePlayBtn.setImageResource(R.mipmap.route_play_normal);
                currentStatus = PlayStatus.NORMAL;
                routeMapViewProcessor.resetAnim();
                carRouteSeekbarProgress.setProgress(0);
                break;
            case R.id.car_route_speed_btn:
                // Toggles the speed panel and swaps the menu icon to match.
                if (carRouteSpeedLayout.getVisibility() == View.VISIBLE) {
                    carRouteSpeedLayout.setVisibility(View.GONE);
                    carRouteSpeedBtn.setImageResource(R.mipmap.route_menu_on);
                } else {
                    carRouteSpeedLayout.setVisibility(View.VISIBLE);
                    carRouteSpeedBtn.setImageResource(R.mipmap.route_menu_off);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view needs the activity lifecycle forwarded to it.
        routeMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        routeMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The map view is torn down before the activity's own teardown runs.
        routeMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * NORMAL means not started; PAUSE keeps the position, and STOP means playback reached an end
     * or was released at one.
     */
    private static enum PlayStatus {
        NORMAL,//未开始
        PLAYING,//播放中
        PAUSE,//暂停
        STOP;//停止
    }
}
