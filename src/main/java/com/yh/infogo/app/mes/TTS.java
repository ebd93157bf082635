/*
 * Callback interface declaring one method that receives an utterance id.
 */
package com.yh.infogo.app.mes;

public interface TTS {
	public void onUtteranceCompleted(String utteranceId);
}
