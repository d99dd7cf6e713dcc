package net.tordavan.map.response;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Reply of the collect service: a required response (field 1), the Response with its errorNo. Its
 * builder is ResponseEnvelopeBuilder.
 */
public final class CollectResponse
        extends GeneratedMessage
{
    boolean responseSet;
    Response response = Response.getDefaultInstance();
    private static final CollectResponse defaultInstance = new CollectResponse();
    // -1 means not yet computed; only the builder changes fields, before buildPartial hands them out.
    private int memoizedSerializedSize = -1;

    static
    {
        ResponseProto.internalForceInit();
    }

    private CollectResponse()
    {
    }

    // Lets ResponseEnvelopeBuilder create new instances.
    CollectResponse(char marker)
    {
        this();
    }

    public static CollectResponse getDefaultInstance()
    {
        return defaultInstance;
    }

    @Override
    public CollectResponse getDefaultInstanceForType()
    {
        return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor()
    {
        return ResponseProto.collectResponseDescriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
    {
        return ResponseProto.collectResponseFieldAccessorTable;
    }

    public boolean hasResponse()
    {
        return this.responseSet;
    }

    public Response getResponse()
    {
        return this.response;
    }

    @Override
    public final boolean isInitialized()
    {
        // The response is required, and so is its errorNo.
        return this.responseSet && getResponse().isInitialized();
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException
    {
        // Fills the size cache before any bytes are written.
        getSerializedSize();
        if (hasResponse()) {
            output.writeMessage(1, getResponse());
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
        if (hasResponse()) {
            // Tag, length prefix and the embedded message's own bytes.
            size += CodedOutputStream.computeMessageSize(1, getResponse());
        }
        size += getUnknownFields().getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    public static CollectResponse parseFrom(byte[] data)
            throws InvalidProtocolBufferException
    {
        // buildParsed turns a missing response or errorNo into an InvalidProtocolBufferException.
        return ResponseEnvelopeBuilder.buildParsed(newBuilder().mergeFrom(data));
    }

    public static ResponseEnvelopeBuilder newBuilder()
    {
        return ResponseEnvelopeBuilder.create();
    }

    @Override
    public ResponseEnvelopeBuilder newBuilderForType()
    {
        return newBuilder();
    }

    public static ResponseEnvelopeBuilder newBuilder(CollectResponse copyFrom)
    {
        return newBuilder().mergeFrom(copyFrom);
    }

    @Override
    public ResponseEnvelopeBuilder toBuilder()
    {
        return newBuilder(this);
    }
}
