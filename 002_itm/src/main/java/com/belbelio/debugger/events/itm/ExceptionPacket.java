/*
 * Holds an exception trace packet's function code and exception number, and renders them as text
 * chosen by the function code.
 */
package com.belbelio.debugger.events.itm;

/**
 * A representation of an exception packet, used in a data trace
 */
public class ExceptionPacket extends DataTracePacket {
    private int mFunction;
    private int mException;

    public ExceptionPacket(int function, int exception) {
        mFunction = function;
        mException = exception;
    }

    /**
     * @return the exception
     */
    public int getException() {
        return mException;
    }

    /**
     * @return the exception function
     */
    public int getFunction() {
        return mFunction;
    }

    @Override
    public String toString() {
        // Function codes 1, 2 and 3 select entered, exited and returned-to wording, for example
        // function 2 with exception 15 gives " Exited Exception: 0xf".
        switch (mFunction) {
        case 1:
            return " Entered Exception: 0x" + Integer.toHexString(mException);
        case 2:
            return " Exited Exception: 0x" + Integer.toHexString(mException);
        case 3:
            return " Returned to Exception: 0x" + Integer.toHexString(mException);

        // Any other function code, including 0, breaks out to the fixed invalid text.
        default:
            break;
        }
        return "invalid packet type";
    }

}
