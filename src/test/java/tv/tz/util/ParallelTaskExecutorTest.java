package tv.tz.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ParallelTaskExecutorTest {

	@Test
	void waitForCompleteReturnsOnlyOnceTheTakenTaskHasRun() {
		AtomicInteger done = new AtomicInteger();
		ParallelTaskExecutor<Integer> executor = new ParallelTaskExecutor<Integer>(4, 100) {
			@Override
			protected void executeTask(Integer task) {
				done.incrementAndGet();
			}
		};
		// a worker takes the task from the queue a moment before it starts it; repeated, so that
		// moment is met
		int early = 0;
		for (int i = 1; i <= 100000; i++) {
			executor.addTask(i);
			executor.waitForComplete();
			if (done.get() != i) {
				early++;
				while (done.get() != i) {
					Thread.onSpinWait();
				}
			}
		}
		assertEquals(0, early);
	}
}
