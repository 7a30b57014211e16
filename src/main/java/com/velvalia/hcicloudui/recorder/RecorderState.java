/*
 * LeftButtonClickListener switches on these values; NULL makes the button do nothing.
 */
package com.velvalia.hcicloudui.recorder;

/**
 * What the left button of the recorder view does next.
 */
enum RecorderState
{
	NULL, INIT_RECORDER, INIT_SYS, START_RECORD, START_RECOGNIZE
}
