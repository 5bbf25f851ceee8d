/*
 * Runs configured schedules from AppData on one background Timer thread. start registers a
 * repeating TimerTask for each schedule with a positive interval, and each run goes through
 * runSchedule, which executes either a script or a reflected method. Calling start again cancels
 * the old timer first, which drops its tasks.
 */
package com.brivovia.framework.schedule;

import com.brivovia.commons.BSFEngine;
import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.ScheduleModel;
import com.brivovia.framework.util.Reflect;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 平台定时任务服务：按WEB-INF/config/_schedule中的设置，在后台守护线程中定时运行业务类方法或脚本
 */
public class ScheduleService {

	private static Timer timer;// 当前运行的定时器,重新加载时替换

	public ScheduleService() {
	}

	/**
	 * 启动定时任务，立即返回。任务在间隔(秒)到达后首次运行，之后按间隔重复运行
	 */
	public void start() {
		// The class lock makes cancel-and-replace a single step, so concurrent starts cannot leave
		// a second timer running.
		synchronized (ScheduleService.class) {
			if (timer != null)
				timer.cancel();
			timer = new Timer("schedule", true);
			Iterator<ScheduleModel> it = AppData.getInstance().getSchedules().values().iterator();
			while (it.hasNext()) {
				final ScheduleModel sch = it.next();
				if (sch.getInterval() <= 0) {
					DebugService.getInstance().warn("定时任务" + sch.getCode() + "没有设置执行间隔,不运行!");
					continue;
				}
				DebugService.getInstance().info("启动定时任务：" + sch.getCode() + "，间隔" + sch.getInterval() + "秒");
				// Both the delay and the period convert seconds to milliseconds: an interval of 30
				// first runs after 30000 ms, then every 30000 ms.
				timer.schedule(new TimerTask() {
					public void run() {
						runSchedule(sch);
					}
				}, sch.getInterval() * 1000, sch.getInterval() * 1000);
			}
		}
	}

	/**
	 * 运行一次任务：class类型调用catalog类的item方法，script类型运行script脚本
	 */
	private static void runSchedule(ScheduleModel sch) {
		try {
			DebugService.getInstance().info("运行定时任务：" + sch.getCode());
			if ("script".equals(sch.getType())) {
				new BSFEngine().exec(sch.getScript());
			} else {
				Reflect.executeMethod(sch.getCatalog(), sch.getItem(), null);
			}
		} catch (Throwable e) {
			// 出错只记录，不影响定时器中的其他任务
			DebugService.getInstance().error("定时任务" + sch.getCode() + "运行出错!");
			DebugService.getInstance().error(e);
		}
	}
}
