/*
 * Converts NodeTransferObject arrays to a byte buffer and back for SWT, through one shared
 * instance whose native type is registered under TYPE_NAME. javaToNative checks the object and the
 * native type, writes a count and then two strings per node, and hands the bytes to
 * ByteArrayTransfer. nativeToJava takes the bytes back from ByteArrayTransfer and reads them in
 * the same order, giving null for missing or malformed data. The array kept by setTransferObjects
 * is never written or read by these two methods.
 */
package com.belbelio.debugger.views.common.outline;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfer of expression and view nodes between debugger views, by drag and drop or through the
 * clipboard. Each node travels as its name and its type-and-parameters string. The objects last
 * set are also kept here, for drop targets that need them before the data arrives.
 */
public class NodeTransfer extends ByteArrayTransfer
{
    private static final String TYPE_NAME = "com.belbelio.debugger.node-transfer"; //$NON-NLS-1$
    /**
     * registerType maps the name to a platform type id, so source and target match only when both
     * use this same name.
     */
    private static final int TYPE_ID = registerType(TYPE_NAME);
    private static final NodeTransfer INSTANCE = new NodeTransfer();

    private NodeTransferObject[] mTransferObjects;

    private NodeTransfer()
    {
    }

    public static NodeTransfer getInstance()
    {
        return INSTANCE;
    }

    public NodeTransferObject[] getTransferObjects()
    {
        return mTransferObjects;
    }

    public void setTransferObjects(NodeTransferObject[] transferObjects)
    {
        mTransferObjects = transferObjects;
    }

    @Override
    protected int[] getTypeIds()
    {
        return new int[] { TYPE_ID };
    }

    @Override
    protected String[] getTypeNames()
    {
        return new String[] { TYPE_NAME };
    }

    @Override
    protected boolean validate(Object object)
    {
        // Only a NodeTransferObject array passes; anything else, such as a single node or a list,
        // makes javaToNative write nothing.
        return object instanceof NodeTransferObject[];
    }

    @Override
    public void javaToNative(Object object, TransferData transferData)
    {
        if (!validate(object) || !isSupportedType(transferData))
        {
            return;
        }
        NodeTransferObject[] nodes = (NodeTransferObject[]) object;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Layout is a 4-byte count, then per node two writeUTF strings, each a 2-byte length
            // followed by modified UTF-8 bytes. One node named x with type int takes 4 + 3 + 5 =
            // 12 bytes.
            out.writeInt(nodes.length);
            for (NodeTransferObject node : nodes)
            {
                // A name or type string longer than 65535 encoded bytes makes writeUTF throw, so
                // no data is transferred at all.
                out.writeUTF(node.getName());
                out.writeUTF(node.getTypeAndParams());
            }
            out.close();
            super.javaToNative(bytes.toByteArray(), transferData);
        }
        catch (IOException e)
        {
            // Writing to memory does not fail; nothing is transferred if it does.
        }
    }

    @Override
    public Object nativeToJava(TransferData transferData)
    {
        byte[] data = (byte[]) super.nativeToJava(transferData);
        if (data == null)
        {
            return null;
        }
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            NodeTransferObject[] nodes = new NodeTransferObject[in.readInt()];
            for (int i = 0; i < nodes.length; i++)
            {
                // The name is read before the type string, matching the write order.
                String name = in.readUTF();
                nodes[i] = new NodeTransferObject(name, in.readUTF());
            }
            return nodes;
        }
        catch (IOException e)
        {
            // Data from another source that is not in this format.
            return null;
        }
    }
}
