package es.av.quizPlatform.ctrl;

/**
 * Lets a background thread be paused and resumed. A cancel releases a waiting thread; a later
 * pause blocks again, so the instance can be reused.
 */
public class ThreadCtrl {

	private boolean paused = false;
	private boolean cancelled = false;

	public synchronized void pause() {
		paused = true;
		cancelled = false;
	}

	public synchronized void resume() {
		paused = false;
		notifyAll();
	}

	public synchronized void cancel() {
		cancelled = true;
		notifyAll();
	}

	/**
	 * Blocks while paused and not cancelled.
	 */
	public synchronized void waitIfPaused() throws InterruptedException {
		while (paused && !cancelled) {
			wait();
		}
	}

}
