package com.zalrotro.lp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Each start request listens once, broadcasts the best result as a "SpeechResult" action, and
 * stops the service. Starting also goes through IncomingHandler.
 */
public class SpeechRecognitionService extends Service {
	/** This activity is a service which enable user to call the speech recognizer from anywhere.**/

	// Message types sent from the Handler Message Handler
	// for this service.
	static final int MSG_RECOGNIZER_START_LISTENING = 1;
	static final int MSG_RECOGNIZER_CANCEL = 2;

	// Per-process value attached to speech result broadcasts so receivers
	// can tell results of this service apart from other broadcasts.
	static final String RESULT_TOKEN = UUID.randomUUID().toString();

	/**
	 * Static, so it is shared by all instances and kept after the service is destroyed.
	 */
	protected static AudioManager mAudioManager;
	protected SpeechRecognizer mSpeechRecognizer;
	protected Intent mSpeechRecognizerIntent;
	protected final Messenger mServerMessenger = new Messenger(new IncomingHandler(this));

	protected boolean mIsListening;
	/**
	 * Volatile, because both the timer callback and the recognition listener read and clear it.
	 */
	protected volatile boolean mIsCountDownOn;
	String speechResult;			// Store the speech string for speech recognition service.

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Start requests go through the handler, so they run in order with cancel requests. The
		// mIsListening check there ignores a start while listening is already in progress.
		Message msg = Message.obtain(null, MSG_RECOGNIZER_START_LISTENING);
		try {
			mServerMessenger.send(msg);
		} catch (RemoteException e) {
			e.getMessage();
		}
		// The system does not recreate the service after killing it, so it listens only when a
		// start request asks.
		return Service.START_NOT_STICKY;
	}

	// create SpeechRecognizer
	@Override
	public void onCreate() {
		super.onCreate();

		// Set up the audio manager for SpeechRecognitionService.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		mSpeechRecognizer.setRecognitionListener(new SpeechRecognitionListener());

		// Speech recognizer intent for this service.
		mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
		RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
		this.getPackageName());
	}

	// destroy the SpeechRecognizer when exiting service
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is cancelled only while it runs, so onFinish does not fire after the service
		// is destroyed.
		if (mIsCountDownOn) {
			mNoSpeechCountDown.cancel();
		}
		if (mSpeechRecognizer != null) {
			try {
				mSpeechRecognizer.destroy();
			} catch (IllegalArgumentException e) {
				e.getMessage();
			}
		}
		mSpeechRecognizer = null;
	}

	/**
	 * The weak reference keeps queued messages from holding the service alive after it ends.
	 */
	protected static class IncomingHandler extends Handler {
		private WeakReference<SpeechRecognitionService> mtarget;

		IncomingHandler(SpeechRecognitionService target) {
			mtarget = new WeakReference<SpeechRecognitionService>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			final SpeechRecognitionService target = mtarget.get();

			switch (msg.what) {
			case MSG_RECOGNIZER_START_LISTENING:

				if (!target.mIsListening) {
					target.mSpeechRecognizer.startListening(target.mSpeechRecognizerIntent);
					target.mIsListening = true;
				}
				break;

			case MSG_RECOGNIZER_CANCEL:
				target.mSpeechRecognizer.cancel();
				target.mIsListening = false;
				break;
			}
		}
	}

	// countdown timer for speech waiting
	protected CountDownTimer mNoSpeechCountDown = new CountDownTimer(5000, 5000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}
		// Fires 5000 ms after onReadyForSpeech if speech has not begun; it then cancels
		// recognition and stops the service.
		@Override
		public void onFinish() {
			mIsCountDownOn = false;
			Message message = Message.obtain(null, MSG_RECOGNIZER_CANCEL);
			try {
				mServerMessenger.send(message);
				mIsListening = false;
				stopSelf();
			}
			catch (RemoteException e) {
			}
		}
	};

	/**
	 * Callbacks from the recognizer. Every outcome except beginning of speech ends with
	 * mIsListening false and the service stopping.
	 */
	protected class SpeechRecognitionListener implements RecognitionListener {

		@Override
		public void onBeginningOfSpeech() {
			// speech input will be processed
			if (mIsCountDownOn) {
				mIsCountDownOn = false;
				mNoSpeechCountDown.cancel();
			}
		}

		@Override
		public void onBufferReceived(byte[] buffer) {

		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onError(int error) {
			// proceed error
			if (mIsCountDownOn)
			{
				mIsCountDownOn = false;
				mNoSpeechCountDown.cancel();
			}

			// Disable speech
			mIsListening = false;
			Message message = Message.obtain(null, MSG_RECOGNIZER_CANCEL);
			try
			{
				mServerMessenger.send(message);
				mIsListening = false;
			} catch (RemoteException e) {
				e.getMessage();
			}
			// Any recognizer error ends the service. The activity starts it again if it wants
			// another attempt.
			stopSelf();
			}

		@Override
		public void onEvent(int eventType, Bundle params) {

		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
			// speech input will be processed
			mIsCountDownOn = true;
			// Speech must begin within 5 seconds of this point, or onFinish stops the service.
			mNoSpeechCountDown.start();
		}

		@Override
		public void onResults(Bundle results) {
			// speech result
			speechResult = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0);

				// Only the first recognition candidate, the highest-ranked one, is sent.
				Intent broadCastIntent = new Intent();
				// Put data in it
				broadCastIntent.putExtra("data", speechResult);
				broadCastIntent.putExtra("token", RESULT_TOKEN);
				broadCastIntent.setAction("SpeechResult");
				// The package restriction limits delivery to this app's receivers.
				broadCastIntent.setPackage(getPackageName());
				SpeechRecognitionService.this.getBaseContext().sendBroadcast(broadCastIntent);

				// Disable speech
				mIsListening = false;
				stopSelf();
		}

		@Override
		public void onRmsChanged(float rmsdB) {

		}
	}
}
