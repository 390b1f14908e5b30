/*
 * Stand-in for the game engine's GL view (the engine itself is not part of this project).
 * It is a GLSurfaceView without a renderer: queued events run on the stand-in's own "GLThread",
 * and insertText hands the text to the engine stand-in (stubs/engine/engine.c) on that thread.
 * Whatever reaches the engine is printed by the native stand-in and kept in received, so a run or a test can see it.
 */
package com.IxteBex;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class C3GLSurfaceView extends GLSurfaceView {

	/** What reached the engine, as "thread: call args", oldest first. */
	public static final List<String> received = new ArrayList<String>();

	private final ExecutorService glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "GLThread");
		}
	});

	public C3GLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void queueEvent(Runnable r) {
		glThread.execute(r);
	}

	public void insertText(final String text) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeInsertText(text);
			}
		});
	}

	/** Called by the engine stand-in for each call it receives. */
	static void engineReceived(String call) {
		synchronized (received) {
			received.add(Thread.currentThread().getName() + ": " + call);
		}
	}

	private static native void nativeInsertText(String text);
}
