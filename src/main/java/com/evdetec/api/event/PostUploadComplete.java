/*
 * Event whose typed result is a single DraftAudioClip.
 */
package com.evdetec.api.event;

import com.evdetec.api.datatype.DraftAudioClip;

public class PostUploadComplete  extends BaseEvent<DraftAudioClip>{
}
