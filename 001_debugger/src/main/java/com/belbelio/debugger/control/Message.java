package com.belbelio.debugger.control;

/**
 * 
 * Class representing a message which can be logged in the console view.
 */
public class Message
{
    private STD mType;
    private String mMessage;

    /**
     * Construct a new message.
     * 
     * @param type message type
     * @param message message text
     */
    public Message(STD type, String message)
    {
        mType = type;
        mMessage = message;
    }

    /**
     * Get the message type
     * 
     * @return message type
     */
    public STD getType()
    {
        return mType;
    }

    /**
     * Get message text
     * 
     * @return message text
     */
    public String getText()
    {
        return mMessage;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // The output has the form "STD" followed by the type, ": " and the text, with no separator
        // between "STD" and the type.
        sb.append("STD");
        sb.append(mType);
        sb.append(": ");
        sb.append(mMessage);
        return sb.toString();
    }
}
