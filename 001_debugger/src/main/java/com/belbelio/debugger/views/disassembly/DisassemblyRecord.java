/*
 * Models one line of the disassembly view. A line is an instruction backed by an
 * IDisassembledInstruction, a label with its own address, or a label attached to an instruction.
 * It carries marker flags set by callers (program counter, link register, current address, source
 * address, inline) and a sorted set of breakpoint-style points. drawInfo and getDescription read
 * these flags and points to paint gutter images and build tool tip text. Every access to the point
 * set locks on it.
 */
package com.belbelio.debugger.views.disassembly;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.disassembly.IDisassembledInstruction;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.util.MemoryRange;
import com.belbelio.debugger.views.breakpoints.UXPointObject;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;

import java.util.TreeSet;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * This class is responsible for providing any useful disassembly data to the
 * {@link DisassemblyScrollCanvas}.
 *
 * @see Disassembly
 */
public class DisassemblyRecord implements IMemoryRange  {
	/**
	 * Ends each state entry in getDescription; the final trailing character is trimmed there.
	 */
	private static final String SEPERATOR = ","; //$NON-NLS-1$
	private static final String LINE_SEPERATOR = "\n"; //$NON-NLS-1$

    /**
     * Null for pure label records, so getSize, matches and hasDetails return their empty results.
     */
    private IDisassembledInstruction mDetails;
	private String mLabel;
	
	private boolean mCurrentAddress = false;
	private boolean mSourceAddress = false;
	private boolean mProgramCounter = false;
	private boolean mLinkRegister = false;
	/**
	 * Uses UXPointObject's natural ordering, so drawInfo draws the first point that has an image
	 * and getDescription lists points in that order.
	 */
	private TreeSet<UXPointObject> mPoints = new TreeSet<UXPointObject>();
	private boolean mInline=false;
	/**
	 * Set only by the label constructor; getAddress prefers it over the instruction address.
	 */
	private IAddress mAddress;
	
	public DisassemblyRecord(IDisassembledInstruction details,boolean inline) {
		mDetails = details;
	    mInline=inline;

	}
	/**
	 * For lables
	 * @param label
	 * @param address
	 * @param inline
	 */
	public DisassemblyRecord(String label, IAddress address,boolean inline) {
		mLabel = label;
		mAddress = address;
		 mInline=inline;
	}

    /**
     * For source lines, statements, inline boundaries
     *
     * @param details
     * @param label
     */
    public DisassemblyRecord(IDisassembledInstruction details, String label, boolean inline) {
        mDetails = details;
        mLabel = label;
        mInline=inline;

    }

	/**
	 * Set the {@link IDisassembledInstruction} for this record.
	 * 
	 * @param instruction
	 */
	public void setDetails(IDisassembledInstruction instruction) {
		mDetails = instruction;
	}
	
	/**
	 * An explicit label address wins, then the instruction's address; null when neither exists.
	 */
	public IAddress getAddress() {
		if (mAddress != null) {
			return mAddress;
		} else if (mDetails != null) {
			return mDetails.getDisassembledInstructionAddress();
		}
		return null;
	}
	
	public boolean isInline(){
	    return mInline;
	}

	/**
	 * Records without an instruction report size 0, so a label occupies no memory in
	 * getMemoryRange.
	 */
	public long getSize() {
		if (mDetails != null) {
			return mDetails.getInstructionSize();
		}
		return 0;
	}

	/**
	 * True when there is no label address and no instruction, or an instruction without an
	 * address.
	 */
	public boolean isEmpty() {
		if (getAddress() == null) {
			return true;
		}
		return false;
	}
	
	public boolean isFloatingPoint() {
		return false;
	}

	/**
	 * Draw any relavant information for this record (e.g. breakpoints or
	 * current address images).
	 * 
	 * @param verticalLineColor 
	 * @param gc
	 * @param bounds
	 */
	public void drawInfo(Color verticalLineColor,OriginGraphics gc, Rectangle bounds,boolean isRunning) {
		
		// only draw current arrows when not running
		if (!isRunning) {

			// Fills a 3 pixel bar at the right edge of the bounds; bounds x=0, width=20 give a bar
			// over x=17 to 19.
			if (isSourceAddress()) {
				int lineWidth = 3;
				gc.setBackground(verticalLineColor);
				gc.fillRectangle((bounds.x + bounds.width) - lineWidth, bounds.y, lineWidth, bounds.height);
			}
		
		
			OffsetImage image = getImage();
			if (image != null) {
				internalDrawImage(gc,bounds,image);
			}
		}
		
		// The lock keeps iteration from overlapping addPoint or clearPoints. The loop stops at the
		// first point with an image, so each line shows at most one breakpoint image.
		synchronized (mPoints) {
		
			// breakpoints may be displayed when running
			for (UXPointObject point : mPoints) {
				Image image = point.getImage();
				if (image != null) {
				    // 6 is now  5 pixels free + 1 pixel spacer between lines
					Rectangle imageBounds = new Rectangle(bounds.x + 6, bounds.y, bounds.width, bounds.height);
					internalDrawImage(gc,imageBounds,new OffsetImage(image, OffsetImage.BREAKPOINT_OFFSET));
					break;
				}
			}
		}
		
	}
	/**
	 * Centres the image in the bounds, clamping to the top-left when the image is larger, then
	 * adds its fixed offset. Bounds width 16 and image width 10 give x = 3; image width 20 gives
	 * -2, clamped to 0.
	 */
	private void internalDrawImage(OriginGraphics gc, Rectangle bounds, OffsetImage imageOffset){
	    Image image = imageOffset.getImage();
	    Rectangle imgBounds = image.getBounds();

	    // better to center in x-dimension
	    int x = (bounds.width - imgBounds.width) / 2;
	    if (x < 0) x = 0;

	    int y = (bounds.height - imgBounds.height) / 2;
	    if (y < 0) y = 0;

	    Point offset = imageOffset.getOffset();
	    gc.drawImage(image, bounds.x + offset.x + x, bounds.y + offset.y + y);
	}
	
	/**
	 * Pairs a gutter image with a fixed pixel shift that aligns the different arrows; the link
	 * register arrow sits 8 pixels further left.
	 */
	private static class OffsetImage {
		
		// sub pixel position adjustments to bring various images into alignment
		public static Point PC_OFFSET=new Point(0,0);
		public static Point LR_OFFSET=new Point(-8,0);
		public static Point CURRENT_OFFSET=new Point(-2,0);
		public static Point BREAKPOINT_OFFSET=new Point(0,0);
		
		Image mImage;
		Point mOffset;
		
		public OffsetImage(Image image, Point offset) {
			mImage = image;
			mOffset = offset;
		}

		public Image getImage() {
			return mImage;
		}

		public Point getOffset() {
			return mOffset;
		}		
	}
	
	/**
	 * Priority is program counter, then link register, then current address, so a line with
	 * several flags shows only the first. Returns null when none is set.
	 */
	public OffsetImage getImage() {
		
		if (isProgramCounter()) {
			return new OffsetImage(DebuggerPlugin.getImage("SmallBlueArrow.gif"), OffsetImage.PC_OFFSET); //$NON-NLS-1$
		} else if (isLinkRegister()) {
			return new OffsetImage(DebuggerPlugin.getImage("SmallBlueLeftArrow.gif"), OffsetImage.LR_OFFSET); //$NON-NLS-1$
		} else if (isCurrentAddress()) {
			return new OffsetImage(DebuggerPlugin.getImage("SmallBlueHollowArrow.gif"), OffsetImage.CURRENT_OFFSET); //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * Get the description for this record (used for tool tip text), made of
	 * the descriptions of its points and its current state.
	 * 
	 * @return String or null if no description available.
	 */
	public String getDescription() {
		// Point descriptions come first, one per line, then the state entries; the program counter
		// suppresses the selected-address entry.
		StringBuilder sb = new StringBuilder();

		synchronized (mPoints) {
			for (UXPointObject point : mPoints) {
				sb.append(point.getExternalDescription() + LINE_SEPERATOR); 
			}
		}
		if (isProgramCounter()) {
			sb.append(DisassemblyRecord_LS.PROGRAM_COUNTER+SEPERATOR);
		} else if (isCurrentAddress()) {
			sb.append(DisassemblyRecord_LS.SELECTED_ADDRESS+SEPERATOR);
		}
		if (isLinkRegister()) {
			sb.append(DisassemblyRecord_LS.LINK_REGISTER+SEPERATOR); 
		}
		if (isInline()) {
			sb.append(DisassemblyRecord_LS.INLINE_FUNCTION+SEPERATOR); 
		}
		// Drops the last character, whether a separator or a line break; point text P plus program
		// counter text C builds "P\nC," and ends as "P\nC".
		if (sb.length() > 0) {
			sb.setLength(sb.length()-1);
		}

		if (sb.length() > 0) {
			return sb.toString();
		}
		return null;
	}

	/**
	 * Reads the same flags and points as getDescription, under the same lock, without building the
	 * string.
	 */
	public boolean hasDescription() {
		synchronized (mPoints) {
			return (isCurrentAddress() ||
					isProgramCounter() ||
					isLinkRegister() ||
					!mPoints.isEmpty() || isInline());
		}
	}
	
	public boolean isLabel() {
		if (mLabel != null) {
			return true;
		}
		return false;
	}

	public IDisassembledInstruction getDetails() {
		return mDetails;
	}
	
	public boolean hasDetails() {
		if (mDetails != null) {
			return true;
		}
		return false;
	}

	public String getLabel() {
		return mLabel;
	}
	
	/**
	 * True when test lies in the half-open range from the instruction address to address plus
	 * size, in the same address space. For address 0x1000 and size 4, 0x1000 to 0x1003 match and
	 * 0x1004 does not. Label-only records never match, because the explicit address is not
	 * consulted.
	 */
	public boolean matches(IAddress test) {
		if (test == null || !hasDetails()) {
			return false;
		}
		IAddress address = mDetails.getDisassembledInstructionAddress();
		if (address == null || !test.getAddressSpace().equals(address.getAddressSpace())) {
			return false;
		}
		if (address.compareTo(test)<=0 && test.compareTo(address.addOffset(mDetails.getInstructionSize()))<0) {
		    return true;
		}
		return false;
	}
	
	public void setCurrentAddress(boolean currentAddress) {
		mCurrentAddress = currentAddress;
	}

	public void setSourceAddress(boolean sourceAddress) {
		mSourceAddress = sourceAddress;
	}

	public void setProgramCounter(boolean pc) {
		mProgramCounter = pc;
	}
	
	public void setLinkRegister(boolean lr) {
		mLinkRegister = lr;
	}

	public boolean isCurrentAddress() {
		return mCurrentAddress;
	}

	public boolean isLinkRegister() {
		return mLinkRegister;
	}

	public boolean isProgramCounter() {
		return mProgramCounter;
	}
	
	public boolean isSourceAddress() {
		return mSourceAddress;
	}

	/**
	 * Both mutators take the mPoints lock that drawing and descriptions hold.
	 */
	public void clearPoints() {
		synchronized (mPoints) {
			mPoints.clear();
		}
	}
	
	/**
	 * A point comparing equal to one already held is not added again.
	 */
	public void addPoint(UXPointObject point) {
		synchronized (mPoints) {
			mPoints.add(point);
		}
	}
	
	@Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if(isLabel()){
            sb.append(mLabel);
        }else{
            if(hasDetails()){
                sb.append(mDetails.getDisassembledInstructionAddress()).append(" : ").append(mDetails.getDisassembly()); //$NON-NLS-1$
            }else{
                sb.append("no data"); //$NON-NLS-1$
            }
        }
        return sb.toString();
    }

	/**
	 * Builds a new range on each call, so a label yields a zero-size range at its address.
	 */
	public IMemoryRange getMemoryRange() {
		return new MemoryRange(getAddress(), getSize(), isFloatingPoint());
	}

}
