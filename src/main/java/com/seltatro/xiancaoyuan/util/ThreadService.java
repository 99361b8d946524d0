/*
 * Singleton that runs Thread objects in three tiers chosen by the tracked count newThreadNum.
 * Below MAXTHREADNUM a thread is started directly and kept in residentTask. Below THREADNUM it
 * goes to a fixed pool and its Future is queued, and past that it is pushed onto a stack. A
 * TaskManager thread wakes each second to retire finished work, submit stacked work and recount.
 * When the count reaches zero it stops and shuts the pool down. Both limits come from the number
 * of cpu entries found under sysfs.
 */
package com.seltatro.xiancaoyuan.util;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

public class ThreadService {
	private static ThreadService instance;
	/**
	 * Static flag shared by the TaskManager loop and executeThread, which restarts the manager
	 * when it is false.
	 */
	public static boolean isRuning = true;
	private int cpuNum = 0;
	private int THREADNUM = 20; // 最大任务数量
	private int MAXTHREADNUM = 8;// 核心池
	private int newThreadNum = 0;// 当前任务数量
	private ExecutorService executorService;
	private Queue<Future> invokeQueue = new ConcurrentLinkedQueue<Future>();

	private Stack<Thread> mQueue = new Stack<Thread>();
	private LinkedList<Thread> residentTask = new LinkedList<Thread>();
	// 获取CPU核数
	class CpuFilter implements FileFilter {

		@Override
		public boolean accept(File file) {
			// Matches "cpu" followed by exactly one digit, such as cpu0 or cpu7.
			return Pattern.matches("cpu[0-9]", file.getName());
		}

	}

	 private class TaskManager extends Thread {
	
	 @Override
	 public void run() {
	 while (isRuning) {
	 // Only the head future is checked on each tick, so at most one pooled task is retired and one
	 // stacked task submitted per second.
	 Future task = invokeQueue.peek();
	 if (task == null) {
	 invokeQueue.poll();
	 } else {
	 if (task != null && task.isDone()) {
	 invokeQueue.poll();
	 if (!mQueue.isEmpty()) {
	 Runnable run = mQueue.pop();
	 Future future = executorService.submit(run);
	 invokeQueue.offer(future);
	 }
	 }
	 }
	
	 // The recount covers queued futures and resident threads only. Threads that are not RUNNABLE,
	 // which includes blocked or waiting ones, are then dropped and subtracted.
	 newThreadNum = invokeQueue.size() + residentTask.size();
	 synchronized (residentTask) {// 加锁
	 for (int i = 0; i < residentTask.size(); i++) {
	 Thread t = residentTask.get(i);
	 if (t.getState() != State.RUNNABLE) {
	 residentTask.remove(t);// 将完成的thread remove掉
	 i--;
	 newThreadNum--;
	 }
	 }
	 }
	 // The manager exits once nothing is tracked and shuts the pool down; executeThread starts a
	 // new one, with a new pool.
	 if (newThreadNum <= 0) {
	 isRuning = false;
	 }
	 try {
	 Thread.sleep(1000);
	 } catch (InterruptedException e) {
	 e.printStackTrace();
	 }
	 }
	 // After the loop ends, resident threads still RUNNABLE are interrupted and removed.
	 executorService.shutdown();
	 synchronized (residentTask) {// 加锁
	 for (int i = 0; i < residentTask.size(); i++) {
	 Thread t = residentTask.get(i);
	 if (t.getState() == State.RUNNABLE) {
	 residentTask.remove(t);
	 i--;
	 newThreadNum--;
	 t.interrupt();
	 }
	 }
	 }
	 super.run();
	 }
	 }

	private ThreadService() {
		// 获取cpu核数
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// If listing throws, the count falls back to 1.
			cpuNum = files.length;
		} catch (Exception e) {
			cpuNum = 1;
		}
		// 为了更好的利用手机cpu的计算能力，我们APP的最大线程数与cpu的核数有关
		switch (cpuNum) {
		case 1:
			THREADNUM = 20;
			MAXTHREADNUM = 8;
			break;
		case 2:
			THREADNUM = 25;
			MAXTHREADNUM = 18;
			break;
		case 4:
			THREADNUM = 26;
			MAXTHREADNUM = 20;
			break;
		case 8:
			THREADNUM = 26;
			MAXTHREADNUM = 20;
			break;
		case 12:
			THREADNUM = 28;
			MAXTHREADNUM = 25;
			break;
		default:
			THREADNUM = 20;
			MAXTHREADNUM = 8;
			break;

		}
		executorService = Executors.newFixedThreadPool(THREADNUM);
		TaskManager task = new TaskManager();
		task.start();
	}

	public static ThreadService getInstance() {

		if (instance == null) {
			instance = new ThreadService();
		}

		return instance;
	}

	/**
	 * With the 1-cpu limits, counts 0 to 7 start the thread directly, 8 to 19 go to the pool, and
	 * 20 or more go to the stack, so 8 direct, 12 pooled and the rest stacked.
	 */
	public void executeThread(Thread run) {
		if (isRuning == false) {
			isRuning = true;
			// The pool is rebuilt because the stopping manager shut the old one down.
			if (executorService.isShutdown()) {
				executorService = Executors.newFixedThreadPool(THREADNUM);
			}
			TaskManager task = new TaskManager();
			task.start();
		}
		if (newThreadNum < THREADNUM) {
			if (newThreadNum < MAXTHREADNUM) {
				// Adding under this lock keeps the change from overlapping the manager's scan of
				// residentTask, which holds the same lock.
				synchronized (residentTask) {
					run.start();
					residentTask.add(run);
					newThreadNum++;
				}
			} else {
				Future future = executorService.submit(run);
				invokeQueue.offer(future);
				newThreadNum++;

			}
		} else {
			mQueue.push(run);
			newThreadNum++;
		}
	}

}
