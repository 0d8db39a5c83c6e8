/*
 * Polls the server on a schedule for two kinds of vehicle data, wheel pressure for a list of car
 * ids and the position of one car, and republishes successful results as CarWatchResultEvent on
 * the default EventBus. One scheduled executor runs both periodic tasks. Each tick reads the
 * current login info, builds a request bean and posts it through EventBusUtil with this instance
 * as sender. Responses arrive at the onEventMainThread handlers, which drop anything not sent by
 * this instance or not successful. Callers call setPositionTask before
 * startCarPositionInfoWatching, feed id lists through updateWheelPressList, and finally call
 * dispose.
 */
package com.brinevan.ptgpsvm.service;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.brinevan.ptframe.CommonConstants;
import com.brinevan.ptframe.request.bean.RequestBean;
import com.brinevan.ptframe.request.bean.ResponseBean;
import com.brinevan.ptframe.request.event.RequestEvent;
import com.brinevan.ptframe.request.event.ResponseEvent;
import com.brinevan.ptframe.request.process.DefaultProcess;
import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.utils.EventBusUtil;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptgpsvm.bean.request.CarWheelPressReqBean;
import com.brinevan.ptgpsvm.bean.request.GetCarPositionReqBean;
import com.brinevan.ptgpsvm.bean.response.CarWheelPressResBean;
import com.brinevan.ptgpsvm.bean.response.GetCarPositionResBean;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.events.CarWatchResultEvent;
import com.brinevan.ptgpsvm.events.responseEvent.CarWheelPressResEvent;
import com.brinevan.ptgpsvm.events.responseEvent.GetCarPositionEvent;
import com.brinevan.ptgpsvm.pojo.LoginInfo;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CarWatchExecutorService {
    /**
     * All delays are in seconds, because both schedules use TimeUnit.SECONDS: pressure is polled
     * every 15 s starting at once, position every 60 s after a 2 s start.
     */
    private static final long PRESS_PERIOD_DELAY = 15L;
    private static final long PRESS_INIT_DELAY = 0L;
    private static final long POSITION_PERIOD_DELAY = 60L;
    private static final long POSITION_INIT_DELAY = 2L;
    /**
     * A pool of one thread, so a pressure tick and a position tick never run at the same time.
     */
    private ScheduledExecutorService scheduExec = null;
    private Runnable carWatchRunnable = null;
    /**
     * Futures are kept only so the stop methods can cancel the matching periodic task.
     */
    private Future carWatchFuture = null;
    private Future carPressWatchFuture = null;
    private String carId;
    private boolean isWheelPressWatching;
    private boolean isPositionWatching;
    private List<String> carIdList;
    /**
     * Reads the carIdList field on every tick, so a list swapped in by updateWheelPressList is
     * used from the next run on.
     */
    private Runnable carWheelPressRunnable = new Runnable() {
        @Override
        public void run() {
            PTLog.d("CarWatchExecutorService: exexc carWheelPressRunnable carIdList count:" + carIdList.size());
            synchronized (carIdList) {
                getCarWheelPressInfo(carIdList);
            }
        }
    };

    /**
     * Registering here lets the onEventMainThread handlers receive responses; the isRegistered
     * check avoids a second registration of the same instance.
     */
    public CarWatchExecutorService() {
        //生成一个定时任务的线程池
        scheduExec = Executors.newScheduledThreadPool(1);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Starts the pressure task when a non-empty list arrives while not watching, and stops it when
     * an empty list arrives while watching. A non-empty list while already watching only swaps the
     * ids used on the next tick. For example, ["A","B"] first starts polling at once (start delay
     * 0), and a later [] cancels it.
     */
    public void updateWheelPressList(List<String> carIdList) {
        // On the first call there is no list to lock on yet, so the field is set before entering
        // the synchronized block.
        if (this.carIdList == null) {
            this.carIdList = carIdList;
        }
        synchronized (this.carIdList) {
            this.carIdList = carIdList;
            if (this.carIdList.size() > 0 && isWheelPressWatching == false) {
                isWheelPressWatching = true;
                startCarWheelPressWatching();
            } else if (this.carIdList.size() == 0 && isWheelPressWatching == true) {
                isWheelPressWatching = false;
                stopCarWheelPressWatching();
            }
        }
    }

    /**
     * Only builds the runnable and schedules nothing. A task that is already scheduled keeps its
     * earlier runnable, so changing cars needs a stop and a start.
     */
    public void setPositionTask(final String carId) {
        this.carId = carId;
        carWatchRunnable = new Runnable() {
            @Override
            public void run() {
                getCarPositionByCarNo(carId);
                PTLog.d("CarWatchExecutorService: exexc car:" + carId);
            }
        };
    }

    // 执行任务
    public void startCarWheelPressWatching() {
        PTLog.d("CarWatchExecutorService: revice wheel press watch task, car count:" + carIdList.size());
        // updateWheelPressList guards this call with isWheelPressWatching so that only one
        // pressure schedule exists at a time.
        if (carWheelPressRunnable != null) {
            // 定时执行某一任务, 任务间的间隔时间是一定的。
            // 可以用future.cancel(true)的方式结束循环。
            carPressWatchFuture = scheduExec.scheduleWithFixedDelay(carWheelPressRunnable, PRESS_INIT_DELAY, PRESS_PERIOD_DELAY, TimeUnit.SECONDS);
        }
    }

    public void stopCarWheelPressWatching() {
        PTLog.d("CarWatchExecutorService: stop wheel press watch task, car count:" + carIdList.size());
        // cancel(true) also interrupts a tick that is running. Nulling the field makes a second
        // stop call do nothing.
        if (carPressWatchFuture != null) {
            carPressWatchFuture.cancel(true);// 关闭循环定时线程
            carPressWatchFuture = null;
        }
    }

    public void startCarPositionInfoWatching() {
        PTLog.d("CarWatchExecutorService: revice car position info watch task, car:" + carId);
        // The flag blocks a second schedule. Without a prior setPositionTask the runnable is null,
        // nothing is scheduled and the flag stays false.
        if (isPositionWatching == false && carWatchRunnable != null) {
            carWatchFuture = scheduExec.scheduleWithFixedDelay(carWatchRunnable, POSITION_INIT_DELAY, POSITION_PERIOD_DELAY, TimeUnit.SECONDS);
            isPositionWatching = true;
        }
    }

    public void stopCarPositionInfoWatching() {
        PTLog.d("CarWatchExecutorService: stop  position info watch task, car:" + carId);
        // The runnable is dropped, so a later start does nothing until setPositionTask is called
        // again.
        carWatchRunnable = null;
        isPositionWatching = false;
        if (carWatchFuture != null) {
            carWatchFuture.cancel(true);
            carWatchFuture = null;
        }
    }

    public boolean isPositionWatchRuning() {
        return isPositionWatching;
    }

    /**
     * Asks for the position of a single vehicle id. The answer comes back asynchronously to
     * onEventMainThread(GetCarPositionEvent).
     */
    private void getCarPositionByCarNo(String vehicleNo) {
        LoginInfoDao loginInfoDao = new LoginInfoDao();
        LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
        GetCarPositionReqBean reqBean = new GetCarPositionReqBean();
        reqBean.type = "1";
        reqBean.userId = loginInfo.id;
        reqBean.ids = vehicleNo;
        reqBean.code = loginInfo.code;
        execProcess(reqBean, GetCarPositionEvent.class, GetCarPositionResBean.class);
    }


    private void getCarWheelPressInfo(List<String> carIdList) {
        // An empty list sends no request, which also keeps creatIdString from running on an empty
        // list.
        if (carIdList.size() > 0) {
            String idsStr = creatIdString(carIdList);
            LoginInfoDao loginInfoDao = new LoginInfoDao();
            LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
            CarWheelPressReqBean reqBean = new CarWheelPressReqBean();
            reqBean.type = "1";
            reqBean.userId = loginInfo.id;
            reqBean.ids = idsStr;
            reqBean.code = loginInfo.code;
            execProcess(reqBean, CarWheelPressResEvent.class, CarWheelPressResBean.class);
        }
    }

    /**
     * Joins ids with commas, e.g. ["A","B","C"] gives "A,B,C". The list must be non-empty,
     * otherwise builder stays null when toString is called.
     */
    private String creatIdString(List<String> carIdList) {
        StringBuilder builder = null;
        for (String value : carIdList) {
            if (builder == null) {
                builder = new StringBuilder(value);
            } else {
                builder.append(",").append(value);
            }
        }
        return builder.toString();
    }


    /**
     * Passes this instance to postRequest as sender; checkEvent later compares requestEvent.sender
     * with this to keep only its own responses.
     */
    protected void execProcess(RequestBean requestBean, Class<? extends ResponseEvent> resEventClass, Class<? extends ResponseBean> resBeanClass) {
        RequestEvent requestEvent = new RequestEvent();
        requestEvent.processClazz = DefaultProcess.class;
        requestEvent.data = requestBean;
        requestEvent.responseEventClazz = resEventClass;
        requestEvent.responseBeanClazz = resBeanClass;

        EventBusUtil.postRequest(this, requestEvent);
    }

    /**
     * 获取车辆的位置
     *
     * @param event
     */
    public void onEventMainThread(GetCarPositionEvent event) {
        if (!checkEvent(event)) {
            return;
        }
        GetCarPositionResBean resBean = event.getData();
        // Only the first vehicle is forwarded, because each position request names one id.
        if (!CommonUtil.isEmpty(resBean.vehicles)) {
            CarWatchResultEvent carWatchEvent = new CarWatchResultEvent();
            carWatchEvent.watchKind = CarWatchResultEvent.WatchKind.Position;
            carWatchEvent.carPostionInfo = resBean.vehicles.get(0);
            EventBus.getDefault().post(carWatchEvent);
        }
    }

    /**
     * Builds an id-to-result map from the response and posts it only when the map could be built.
     */
    public void onEventMainThread(CarWheelPressResEvent event) {
        if (!checkEvent(event)) {
            return;
        }
        CarWheelPressResBean resBean = event.getData();
        if (!CommonUtil.isEmpty(resBean.vehicles)) {
            CarWatchResultEvent carWatchEvent = new CarWatchResultEvent();
            carWatchEvent.watchKind = CarWatchResultEvent.WatchKind.WheelPress;
            carWatchEvent.wheelPressMap = parseWheelPressMap(event);
            // A null map means the ids could not be paired with results, so no event is posted.
            if (carWatchEvent.wheelPressMap != null) {
                EventBus.getDefault().post(carWatchEvent);
            }
        }
    }

    /**
     * Pairs ids by index: the ids string from the original request is split on commas and matched
     * with the response's vehicles list in order. Ids "A,B" with vehicles [x, y] give {A=x, B=y}.
     * If the counts differ, or the ids string is empty, the result is null.
     */
    private ArrayMap<String, Integer> parseWheelPressMap(CarWheelPressResEvent event) {
        RequestEvent reqEvent = event.requestEvent;
        CarWheelPressReqBean reqBean = reqEvent.getData();
        CarWheelPressResBean resBean = event.getData();
        if (!TextUtils.isEmpty(reqBean.ids)) {
            String[] idArray = reqBean.ids.split(",");
            if (idArray.length > 0 && idArray.length == resBean.vehicles.size()) {
                ArrayMap wheelPressMap = new ArrayMap<>();
                for (int index = 0; index < idArray.length; index++) {
                    wheelPressMap.put(idArray[index], resBean.vehicles.get(index));
                }
                return wheelPressMap;
            }
        }
        return null;
    }

    /**
     * 判断响应事件是否由本对象发出且请求成功
     *
     * @param event
     * @return true 可处理该响应
     */
    private boolean checkEvent(ResponseEvent event) {
        boolean result = false;
        RequestEvent requestEvent = event.requestEvent;
        // A response with no request event or no sender skips the sender check and is judged only
        // by its status.
        if (requestEvent != null && requestEvent.sender != null) {
            if (!requestEvent.sender.equals(this)) {
                return result;
            }
        }

        // Both the transport error code and the response bean's own isSuccess must succeed.
        if (event.errorCode == CommonConstants.ErrorCode.SUCESS) {
            ResponseBean responseBean = event.getData();
            if (responseBean.isSuccess()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * After shutdown the executor rejects new schedules, so this instance cannot be restarted.
     * Unregistering stops further response delivery.
     */
    public void dispose() {
        if (scheduExec != null && scheduExec.isShutdown() == false) {
            scheduExec.shutdown();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
