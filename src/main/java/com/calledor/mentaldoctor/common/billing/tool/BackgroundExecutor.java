package com.calledor.mentaldoctor.common.billing.tool;

import java.util.concurrent.Executor;

/**
 *
 * 백그라운드 Executor 생성 및 구분을 위한 메소드 정의
 */
public interface BackgroundExecutor extends Executor {
	/**
	 * Both setters return the executor, so calls can be chained.
	 */
	BackgroundExecutor setThreadPoolSize (int threadPoolSize);
	BackgroundExecutor setTaskType (String taskType);
}
