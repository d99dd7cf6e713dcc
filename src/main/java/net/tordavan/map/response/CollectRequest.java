package net.tordavan.map.response;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Device report sent to the collect service: a required client (field 1), the DeviceInfo.
 */
public final class CollectRequest
        extends GeneratedMessage
{
    boolean clientSet;
    DeviceInfo client = DeviceInfo.getDefaultInstance();
    private static final CollectRequest defaultInstance = new CollectRequest();
    // -1 means not yet computed; only the builder changes fields, before buildPartial hands them out.
    private int memoizedSerializedSize = -1;

    static
    {
        ResponseProto.internalForceInit();
    }

    private CollectRequest()
    {
    }

    // Lets CollectRequestBuilder create new instances.
    CollectRequest(char marker)
    {
        this();
    }

    public static CollectRequest getDefaultInstance()
    {
        return defaultInstance;
    }

    @Override
    public CollectRequest getDefaultInstanceForType()
    {
        return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor()
    {
        return ResponseProto.collectRequestDescriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
    {
        return ResponseProto.collectRequestFieldAccessorTable;
    }

    public boolean hasClient()
    {
        return this.clientSet;
    }

    public DeviceInfo getClient()
    {
        return this.client;
    }

    @Override
    public final boolean isInitialized()
    {
        // The client is required, and so are its own required fields.
        return this.clientSet && getClient().isInitialized();
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException
    {
        // Fills the size cache before any bytes are written.
        getSerializedSize();
        if (hasClient()) {
            output.writeMessage(1, getClient());
        }
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize()
    {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (hasClient()) {
            // Tag, length prefix and the embedded message's own bytes.
            size += CodedOutputStream.computeMessageSize(1, getClient());
        }
        size += getUnknownFields().getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    public static CollectRequest parseFrom(byte[] data)
            throws InvalidProtocolBufferException
    {
        // buildParsed turns a missing client or id into an InvalidProtocolBufferException.
        return CollectRequestBuilder.buildParsed(newBuilder().mergeFrom(data));
    }

    public static CollectRequestBuilder newBuilder()
    {
        return CollectRequestBuilder.create();
    }

    @Override
    public CollectRequestBuilder newBuilderForType()
    {
        return newBuilder();
    }

    public static CollectRequestBuilder newBuilder(CollectRequest copyFrom)
    {
        return newBuilder().mergeFrom(copyFrom);
    }

    @Override
    public CollectRequestBuilder toBuilder()
    {
        return newBuilder(this);
    }
}
