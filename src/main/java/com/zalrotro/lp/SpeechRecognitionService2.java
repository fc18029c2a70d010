/*
 * Runs one speech recognition pass in the background and broadcasts the recognized text inside
 * this app. Each start command becomes a message to a handler, which starts the recognizer only
 * when mIsListening is false. From there the recognizer's listener drives the pass. When the
 * recognizer is ready, it shows a "Listening..." notification and starts a five-second timer, and
 * the start of speech cancels that timer. A result, an error or the timer running out stops the
 * service. The handler, timer and listener share the cancel message and the mIsListening and
 * mIsCountDownOn flags. On destruction the service clears its notifications, broadcasts an empty
 * "data" value under the same action and token, and releases the recognizer.
 */
package com.zalrotro.lp;

import android.app.Notification;
import android.app.NotificationManager;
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

public class SpeechRecognitionService2 extends Service {

	protected static AudioManager mAudioManager;
	protected SpeechRecognizer mSpeechRecognizer;
	protected Intent mSpeechRecognizerIntent;
	/**
	 * Messages sent through this messenger from onStartCommand, the timer and the listener are
	 * queued on one handler and run one at a time in the order they were sent.
	 */
	protected final Messenger mServerMessenger = new Messenger(new IncomingHandler(
			this));

	/**
	 * Set true only by the handler when it starts a pass; cancel, error, results and the timer set
	 * it back to false. It keeps a second startListening from running while a pass is active.
	 */
	protected boolean mIsListening;
	/**
	 * True from onReadyForSpeech until the first of: speech beginning, an error or the timer
	 * finishing. onDestroy reads it to decide whether the timer still needs cancelling.
	 */
	protected volatile boolean mIsCountDownOn;

	static final int MSG_RECOGNIZER_START_LISTENING = 1;
	static final int MSG_RECOGNIZER_CANCEL = 2;
	NotificationManager nm;
	Notification.Builder builder;
	Notification listeningNoti,onResultNoti;
	String speechResult;
	/**
	 * The two notification IDs differ so the listening and result notifications are separate
	 * entries; cancelAll removes both.
	 */
	private final int ON_RESULT_NOTI = 11;
	private final int LISTENING_NOTI = 12;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null refuses binding, so the service can only be driven through start
		// commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Every start asks for a listening pass. The handler ignores it if one is already running.
		// The system does not recreate the service after killing it, so it never listens unasked.
		Message msg = Message.obtain(null, MSG_RECOGNIZER_START_LISTENING);

		try {
			mServerMessenger.send(msg);
		} catch (RemoteException e) {
			e.getMessage();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		builder = new Notification.Builder(this);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// One recognizer per service instance, reused by every start message until onDestroy.
		mSpeechRecognizer = SpeechRecognizer
				.createSpeechRecognizer(SpeechRecognitionService2.this);
		mSpeechRecognizer.setRecognitionListener(new SpeechRecognitionListener());
		mSpeechRecognizerIntent = new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		mSpeechRecognizerIntent
				.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());

	}

	@Override
	public void onDestroy() {
		// Receivers of "SpeechResult2" always get a broadcast when the service ends. After a
		// successful pass this comes after the real result, so they see the text and then an empty
		// string.
		nm.cancelAll();
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("data", "");
		broadcastIntent.putExtra("token", SpeechRecognitionService.RESULT_TOKEN);
		broadcastIntent.setAction("SpeechResult2");
		// Kept inside this app, so no other app learns the token.
		broadcastIntent.setPackage(getPackageName());
		getBaseContext().sendBroadcast(broadcastIntent);	
		super.onDestroy();
		// Cancelling here keeps onFinish from later sending a cancel message and calling stopSelf
		// on a destroyed service.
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
		// Clearing the field means the null check above skips destroy if this runs again.
		mSpeechRecognizer = null;
	}

	/**
	 * The weak reference keeps queued messages from holding the service in memory.
	 */
	protected static class IncomingHandler extends Handler {
		private WeakReference<SpeechRecognitionService2> mtarget;

		IncomingHandler(SpeechRecognitionService2 target) {
			mtarget = new WeakReference<SpeechRecognitionService2>(target);
		}

		@Override
		public void handleMessage(Message msg) {

			final SpeechRecognitionService2 target = mtarget.get();

			switch (msg.what) {
			case MSG_RECOGNIZER_START_LISTENING:

				if (!target.mIsListening) {
					target.mSpeechRecognizer.startListening(target.mSpeechRecognizerIntent);
					target.mIsListening = true;
				}
				break;

			case MSG_RECOGNIZER_CANCEL:
				// Clearing the flag lets the next start message begin a fresh pass.
				target.mSpeechRecognizer.cancel();
				target.mIsListening = false;
				break;
			}
		}
	}

	// Cancels listening and stops the service if no speech begins within five seconds
	protected CountDownTimer mNoSpeechCountDown = new CountDownTimer(5000, 5000) {

		// The tick interval equals the 5000 ms total, so nothing happens on ticks and only
		// onFinish acts.
		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			// Cleared first so the onDestroy that follows stopSelf does not cancel a timer that
			// has already finished.
			mIsCountDownOn = false;
			Message message = Message.obtain(null, MSG_RECOGNIZER_CANCEL);
			try {
				mServerMessenger.send(message);
				// Set here as well because the handler processes the cancel message later.
				mIsListening = false;
				stopSelf();
			} catch (RemoteException e) {

			}
		}
	};

	protected class SpeechRecognitionListener implements RecognitionListener {

		@Override
		public void onBeginningOfSpeech() {
			// Once speech starts, the five-second limit no longer applies, and the pass runs until
			// results or an error.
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
			if (mIsCountDownOn) {
				mIsCountDownOn = false;
				mNoSpeechCountDown.cancel();
			}
			mIsListening = false;
			Message message = Message.obtain(null, MSG_RECOGNIZER_CANCEL);
			try {
				mServerMessenger.send(message);
				mIsListening = false;
			} catch (RemoteException e) {
				e.getMessage();
			}
			// Placed outside the try, so the service stops even if sending the cancel message
			// fails.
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
			// The same builder serves both notifications; each chain sets every field it needs
			// before build.
			listeningNoti =  builder.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("Zalrotro")
					.setContentText("Listening...")
					.setTicker("Listening...")
					.setAutoCancel(true).build();
			nm.notify(LISTENING_NOTI, listeningNoti);
			// The five seconds count from the moment the recognizer is ready, not from the start
			// command.
			mIsCountDownOn = true;
			mNoSpeechCountDown.start();
			

		}

		@Override
		public void onResults(Bundle results) {
			// Only the first entry of the candidate list is used.
			speechResult = results
					.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(
							0);
			onResultNoti = builder.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("Zalrotro")
					.setContentText("Command received")
					.setTicker("Command: " +  speechResult.toUpperCase())
					.setAutoCancel(true).build();
			nm.notify(ON_RESULT_NOTI, onResultNoti);
			Intent broadcastIntent = new Intent();
			broadcastIntent.putExtra("data", speechResult);
			broadcastIntent.putExtra("token", SpeechRecognitionService.RESULT_TOKEN);
			broadcastIntent.setAction("SpeechResult2");
			// Kept inside this app, so no other app learns the token.
			broadcastIntent.setPackage(getPackageName());
			getBaseContext().sendBroadcast(broadcastIntent);


			mIsListening = false;
			// This removes both the listening notification and the result notification just
			// posted.
			nm.cancelAll();
			stopSelf();
		}

		@Override
		public void onRmsChanged(float rmsdB) {

		}

	}

}
