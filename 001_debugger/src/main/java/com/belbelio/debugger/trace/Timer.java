package com.belbelio.debugger.trace;

/**
 * Simple Timer class to take a stop watch like measurement of elapsed times
 */
class Timer
{
	private boolean running = false;
	private long time = 0;

	public void start()
	{
		if (!running)
		{
			// While running, time holds the total minus the start instant. For example, starting
			// at 5e9 ns and stopping at 7e9 ns adds 2e9 ns, which reads as 2.0 s. Time accumulates
			// across start/stop pairs.
			time -= System.nanoTime();
			running = true;
		}
	}

	public void stop()
	{
		if (running)
		{
			time += System.nanoTime();
			running = false;
		}
	}

	public double getElapsedTime()
	{
		if (running)
			return (time + System.nanoTime()) / 1000000000.0;
		else
			return time / 1000000000.0;
	}

	public void reset()
	{
		running = false;
		time = 0;
	}

	public boolean isRunning()
	{
		return running;
	}
}
