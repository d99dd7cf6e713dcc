/*
 * A protobuf message with a required int errorNo (field 1) and an optional string errorMessage
 * (field 2), each paired with a flag that records whether it was set. ResponseBuilder fills a
 * fresh instance through the package-private fields and hands it out on build. Every parseFrom and
 * parseDelimitedFrom here goes through buildParsed, so a parsed Response has errorNo set.
 * Serialization writes only the set fields, then any unknown fields kept from parsing, and caches
 * the encoded size.
 */
package net.tordavan.map.response;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

public final class Response
        extends GeneratedMessage
{
    public static final int ERRORNO_FIELD_NUMBER = 1;
    /**
     * Presence flag that tells an explicit 0 apart from an unset field; it decides isInitialized
     * and what writeTo emits.
     */
    boolean errorNoSet;
    int errorNo = 0;
    public static final int ERRORMESSAGE_FIELD_NUMBER = 2;
    boolean errorMessageSet;
    String errorMessage = "";
    /**
     * Shared empty instance with neither field set; builders compare against it by identity in
     * mergeFrom.
     */
    private static final Response defaultInstance = new Response();
    /**
     * -1 marks the size as not yet computed; any other value is returned as is.
     */
    private int memoizedSerializedSize = -1;

    static
    {
        // Touching ResponseProto runs its static initializer, so the descriptors and accessor
        // tables exist before getDescriptor or reflection uses them.
        ResponseProto.internalForceInit();
    }

    private Response()
    {
    }

    // Lets ResponseBuilder create new instances.
    Response(char marker)
    {
        this();
    }

    public static Response getDefaultInstance()
    {
        return defaultInstance;
    }

    @Override
    public Response getDefaultInstanceForType()
    {
        return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor()
    {
        return ResponseProto.responseDescriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
    {
        return ResponseProto.responseFieldAccessorTable;
    }

    public boolean hasErrorNo()
    {
        return this.errorNoSet;
    }

    public int getErrorNo()
    {
        return this.errorNo;
    }

    public boolean hasErrorMessage()
    {
        return this.errorMessageSet;
    }

    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    @Override
    public final boolean isInitialized()
    {
        // errorNo is the one required field; errorMessage may be absent.
        return this.errorNoSet;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException
    {
        // Fills the size cache before the fields are written.
        getSerializedSize();
        if (hasErrorNo()) {
            // Only set fields are written, so an unset errorMessage costs no bytes.
            output.writeInt32(1, getErrorNo());
        }
        if (hasErrorMessage()) {
            output.writeString(2, getErrorMessage());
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
        // Example: errorNo 5 and errorMessage "ok" give 2 bytes (tag plus one-byte varint) plus 4
        // (tag, length, two chars), 6 in total; a negative errorNo is sign-extended to a 10-byte
        // varint and alone takes 11.
        size = 0;
        if (hasErrorNo()) {
            size += CodedOutputStream.computeInt32Size(1, getErrorNo());
        }
        if (hasErrorMessage()) {
            size += CodedOutputStream.computeStringSize(2, getErrorMessage());
        }
        size += getUnknownFields().getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    public static Response parseFrom(ByteString data)
            throws InvalidProtocolBufferException
    {
        // buildParsed turns a missing errorNo into InvalidProtocolBufferException instead of
        // returning a partial message.
        return ResponseBuilder.buildParsed(newBuilder().mergeFrom(data));
    }

    public static Response parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException
    {
        return ResponseBuilder.buildParsed(newBuilder().mergeFrom(data, extensionRegistry));
    }

    public static Response parseFrom(byte[] data)
            throws InvalidProtocolBufferException
    {
        return ResponseBuilder.buildParsed(newBuilder().mergeFrom(data));
    }

    public static Response parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException
    {
        return ResponseBuilder.buildParsed(newBuilder().mergeFrom(data, extensionRegistry));
    }

    public static Response parseFrom(InputStream input)
            throws IOException
    {
        return ResponseBuilder.buildParsed(newBuilder().mergeFrom(input));
    }

    public static Response parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException
    {
        return ResponseBuilder.buildParsed(newBuilder().mergeFrom(input, extensionRegistry));
    }

    public static Response parseDelimitedFrom(InputStream input)
            throws IOException
    {
        ResponseBuilder builder = newBuilder();
        // mergeDelimitedFrom returns false when the stream ends before a length prefix, so null
        // here means no more messages, not an empty one.
        if (builder.mergeDelimitedFrom(input)) {
            return ResponseBuilder.buildParsed(builder);
        }
        return null;
    }

    public static Response parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException
    {
        ResponseBuilder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
            return ResponseBuilder.buildParsed(builder);
        }
        return null;
    }

    public static Response parseFrom(CodedInputStream input)
            throws IOException
    {
        return ResponseBuilder.buildParsed(newBuilder().mergeFrom(input));
    }

    public static Response parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException
    {
        return ResponseBuilder.buildParsed(newBuilder().mergeFrom(input, extensionRegistry));
    }

    public static ResponseBuilder newBuilder()
    {
        return ResponseBuilder.create();
    }

    @Override
    public ResponseBuilder newBuilderForType()
    {
        return newBuilder();
    }

    public static ResponseBuilder newBuilder(Response copyFrom)
    {
        // Copies only the fields set in copyFrom, plus its unknown fields.
        return newBuilder().mergeFrom(copyFrom);
    }

    @Override
    public ResponseBuilder toBuilder()
    {
        return newBuilder(this);
    }
}
