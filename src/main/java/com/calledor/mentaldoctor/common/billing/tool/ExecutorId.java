package com.calledor.mentaldoctor.common.billing.tool;

/**
 * Main Thread 로직에 방해되지 않도록 백그라운드 스레드풀을 관리하는 Executor를 생성 및 관리하기 위해 
 * 세부 정보를 저장하는 클래스
 */
public class ExecutorId {
	
	private final int mThreadPoolSize;
	private final String mTaskType;
	
	public ExecutorId (int threadPoolSize, String taskType) {
		this.mThreadPoolSize = threadPoolSize;
		// taskType must not be null, because equals and hashCode call methods on it.
		mTaskType = taskType;
	}
	
	@Override
	public boolean equals (Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		ExecutorId that = (ExecutorId) o;
		
		// 스레드 풀 사이즈와 Task Type 이 모두 일치해야 두 객체가 일치함을 리턴함.
		if (mThreadPoolSize != that.mThreadPoolSize) return false;
		return mTaskType.equals(that.mTaskType);
	}
	
	/**
	 * This uses the same two fields as equals, so equal ids hash alike. For example, size 2 with
	 * type "t" gives 62 + "t".hashCode().
	 */
	@Override
	public int hashCode () {
		// 스레드 풀 사이즈와 Task Type 으로 해시값을 계산함.
		return 31 * mThreadPoolSize + mTaskType.hashCode();
	}
}
