/*
 * Exports decoded trace for a byte range of a capture, reading it in 8 KiB windows. Each window is
 * searched for sync positions and decoded between them, and each decoded record goes to the
 * reporter. Bytes after the last sync position are prepended to the next window, so packets that
 * straddle a boundary decode whole. Progress is reported in KiB with an estimated finish time, and
 * cancelling stops the work within the current window.
 */
package com.belbelio.debugger.trace;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.dtsl.ISourceReader;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.trace.decode.TraceDecoderAbstract;
import com.belbelio.debugger.trace.decode.TraceInstructionRecord;
import com.belbelio.debugger.trace.decode.TraceRecord;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeCanceledByUserException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeStopException;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;

import gnu.trove.TIntArrayList;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;

public class TraceReportCommand extends AbstractTraceCommand {

	private TraceReporter mTraceReporter;

	/**
	 * Running count of complete instructions, reset to zero when execute starts.
	 */
	private long mIndex;

	private final long mStart;

	private final long mEnd;

	private final IProgressMonitor mProgressMonitor;

	static final int BUFFER_LIMIT = 8 * 1024;

	public TraceReportCommand(TraceReporter traceReporter,UXContext context, long start, long end, IProgressMonitor monitor)
	{
		super(/*globalCommand*/false,/*escalate*/false,/*progress required*/false,context);

		mTraceReporter = traceReporter;
		mProgressMonitor = monitor;
		// Clears the low three bits, aligning down to 8 bytes: 0x1235 becomes 0x1230.
		mStart = start & ~0x07L;
		mEnd = end & ~(0x07L);


		this.setName("trace report");
	}

	@Override
	protected TraceResults execute() throws DebugException {

		initialize();

		mIndex = 0;

		// Total work in whole KiB, by integer division: a 20480-byte selection gives 20.
		int finalKB = (int) ((mEnd - mStart) / 1024);

		DateFormat dateFormat = DateFormat.getDateInstance();
		DateFormat timeFormat = DateFormat.getTimeInstance();
		DateFormat dateAndTimeFormat = DateFormat.getDateTimeInstance();

		long now = System.currentTimeMillis();
		String startDate = dateFormat.format(new Date(now));
		long startTime = now;

		long problemReportWindow = 100 * 1000L;

		/* start in the past so the first progress check reports at once */
		long lastProgressReport = now - problemReportWindow;

		mProgressMonitor.beginTask(TraceReportCommand_LS.EXPORT_TASK, finalKB);
		int done = 0;

		try
		{
			long selectionStart = mStart;
			long selectionEnd = mEnd;
			boolean finalLoop = false;
			boolean firstLoop = true;

			byte[] instructionBuffer = new byte[0];

			int bufferCopy = 0;
			TIntArrayList intraBufferISyncs;
			do
			{
				long windowStart = selectionStart;

				// For a selection of 0 to 20000 the windows are 0–8192, 8192–16384 and
				// 16384–20000; the last reaches selectionEnd and sets finalLoop.
				long windowEnd = Math.min(windowStart + BUFFER_LIMIT, selectionEnd);

				finalLoop = windowEnd == selectionEnd;

				instructionBuffer = getTraceBuffer(windowStart,windowEnd,instructionBuffer,bufferCopy);

				if(instructionBuffer == null)
				{
					break;
				}
				TraceDecoderAbstract decoder = TraceDecoderAbstract.create(this);

				if(decoder.needsPC())
				{
					long size = mController.getTraceController().getCaptureSize(mTraceCapture);

					// The decoder gets the current PC only when the capture holds at least
					// selectionEnd bytes.
					if(size >= selectionEnd)
					{
						decoder.setPC(findCurrentInstruction(mUXContext));
					}
				}

				intraBufferISyncs = decoder.findISyncPositions(instructionBuffer, 0, instructionBuffer.length,firstLoop);

				// With no sync position, the whole buffer is carried into the next window. In a
				// do-while, continue jumps to the loop test, so on the final window the loop ends
				// without decoding.
				if(intraBufferISyncs.size() < 1)
				{
					bufferCopy = instructionBuffer.length;
					selectionStart = windowEnd;
					continue;
				}

				int decode_start = 0;

				// Decoding begins at the first sync position, and bytes before it are skipped.
				decode_start = intraBufferISyncs.get(decode_start);

				int decode_end = instructionBuffer.length;

				// Non-final windows stop at the last sync position so the packet starting there is
				// decoded with the next window's bytes.
				if(!finalLoop)
				{
					decode_end = intraBufferISyncs.get(intraBufferISyncs.size() -1);
				}


				int size = decode_end - decode_start;

				// Size is zero when a non-final window has exactly one sync position.
				if(size > 0 || decoder.canDecodeEmptyBufer())
				{
					decoder.processFromSyncPoint(instructionBuffer,decode_start,size);
				}

				long new_now = System.currentTimeMillis();

				// Progress is refreshed at most every 500 ms.
				if ((new_now - lastProgressReport) >= 500)
				{
					lastProgressReport = new_now;

					int newlyDone = (int) ((windowEnd - mStart) / 1024);
					int advance = newlyDone - done;

					if (advance > 0)
					{
						mProgressMonitor.worked(advance);

						done += advance;
					}

					String progressStr = String.format(TraceReportCommand_LS.INSTRUCTIONS_OUTPUT,NumberUtils.formatSize(mIndex));

					long deltaTime = new_now - startTime;

					if(deltaTime > 1000 && done > 0)
					{
						// For example, with 100 KiB total, 25 done and 4000 ms gone, 75 * 4000 /
						// 25 gives 12000 ms left.
						long timeLeftInMillis = (finalKB - done) * deltaTime / done;
						String remaning = NumberUtils.formatTime(timeLeftInMillis / 1000.0);

						long finishAt = (new_now + timeLeftInMillis);
						Date finishDate = new Date(finishAt);
						// Shows only the time when the estimate falls on the start day, and date
						// with time otherwise.
						String finishDateStr = startDate.equals(dateFormat.format(finishDate)) ? timeFormat.format(finishDate) : dateAndTimeFormat.format(finishDate);

						progressStr += "\n" + MessageFormat.format(TraceReportCommand_LS.COMPLETION, finishDateStr,remaning); //$NON-NLS-1$
					}

					mProgressMonitor.subTask(progressStr);
				}

				// Cancelling ends the loop after this window; addTraceRecord also throws on
				// cancel, which the outer catch logs.
				if (mProgressMonitor.isCanceled())
				{
					finalLoop = true;
				}

				// The undecoded tail becomes the prefix of the next window; on the final window
				// decode_end equals the length, so it is zero.
				bufferCopy = instructionBuffer.length - decode_end;
				selectionStart = windowEnd;
				firstLoop = false;
			}
			while(!finalLoop);

		}catch (Throwable t) {
			DebuggerPlugin.log(t);
		}

		return mTraceResults;
	}

	/**
	 * Reads end_addr minus start_addr bytes at start_addr and puts the last prependLength bytes of
	 * the previous buffer in front. For example, a 100-byte tail and 8192 bytes read give 8292
	 * bytes. It returns an empty array when not connected, when the capture is empty, or on any
	 * exception.
	 */
	private byte[] getTraceBuffer(long start_addr,long end_addr,byte[] prepend, int prependLength) {

		try
		{

			if(mController.isConnected())
			{
				long captureSize = mController.getTraceController().getCaptureSize(mTraceCapture);

				if(captureSize > 0)
				{
					int streamID = mTraceSource.getStreamID();

					long num_bytes_requested = end_addr - start_addr;

					byte[] data = new byte[(int)num_bytes_requested];

					long[] bytes_returned = new long[1];

					ISourceReader sourceReader = mTraceCapture.borrowSourceReader(TraceReportCommand_LS.TRACE_REPORT_READER_NAME, streamID);

					int read = (int) sourceReader.read(start_addr, num_bytes_requested, data, bytes_returned);

					mTraceCapture.returnSourceReader(sourceReader);

					// A copy is needed only for a short read or a prefix; otherwise the read array
					// is returned as is.
					if(read < data.length || prependLength != 0)
					{
							byte[] slice = new byte[prependLength +read];
							System.arraycopy(prepend, prepend.length - prependLength, slice, 0, prependLength);
							System.arraycopy(data, 0, slice, prependLength, read);
							data = slice;
					}

					return data;
				}
			}
		}
		catch (Exception e)
		{
			DebuggerPlugin.log(e);
		}

		return new byte[0];
	}

	@Override
	public void addTraceRecord(TraceRecord record) throws TraceDecodeStopException {
		if (mProgressMonitor.isCanceled()) {
			throw new TraceDecodeCanceledByUserException();
		}

		if(record.isInstruction())
		{
			TraceInstructionRecord instruction = record.getTraceInstructionRecord();

			/** do not index incomplete instructions.
			 *  don't make subsequent instruction to have a wrong index
			 */
			if(!instruction.isCanceled())
			{
				instruction.setIndex((int)	mIndex++);
			}
		}
		mTraceReporter.addTraceRecord(record);
	}
}
