package kr.co.branetor.sns;

/**
 * sns is the implementing class, not an instance.
 */
public interface OnSnsStatusListener {
	/**
	 * SNS 글 작성이 끝났을 때 호출된다.
	 * @param sns - SNS 모듈
	 * @param success - 성공 유무
	 * @param result - 실행된 결과 정보
	 */
	void onWriteComplete(Class<? extends SNS> sns, boolean success, int result);
}
