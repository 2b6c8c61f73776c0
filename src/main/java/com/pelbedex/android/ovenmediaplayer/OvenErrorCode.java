/*
 * Integer error codes, numbered from 1000, for open, prepare, playback and codec failures.
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * OvenMediaPlayer 에러 코드 상수 모음
 */
public class OvenErrorCode {
    public static final int 
    	OVEN_ERROR_OPEN_FAILED = 1000, 
    	OVEN_ERROR_PREPARE_FAILED = 1001, 
    	OVEN_ERROR_PLAYBACK_FAILED = 1002,
    	OVEN_ERROR_CODEC_FAILED = 1003;
}
