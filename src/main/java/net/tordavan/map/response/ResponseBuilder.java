/*
 * Mutable builder for Response that writes straight into one owned Response and hands that same
 * object out on build, after which the builder is spent. Values arrive through the setters,
 * through mergeFrom with another Response, where only set fields override, or through the
 * wire-format parser. build and buildParsed reject a result whose required errorNo is unset, while
 * buildPartial does not check.
 */
package net.tordavan.map.response;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class ResponseBuilder extends GeneratedMessage.Builder<ResponseBuilder>
{
    /**
     * Owned result; null after build or buildPartial, after which the getters, setters and clear
     * fail.
     */
    Response response;

    private ResponseBuilder()
    {
    }

    // Like build(), but reports a missing required field as a parse error.
    static Response buildParsed(ResponseBuilder builder) throws InvalidProtocolBufferException
    {
        if (!builder.isInitialized()) {
            // Converting to the checked parse exception lets parseFrom callers treat a missing
            // required field like malformed input.
            throw newUninitializedMessageException(builder.response).asInvalidProtocolBufferException();
        }
        return builder.buildPartial();
    }

    static ResponseBuilder create()
    {
        ResponseBuilder builder = new ResponseBuilder();
        // The char argument only selects the package-visible constructor.
        builder.response = new Response('\0');
        return builder;
    }

    @Override
    protected final Response internalGetResult()
    {
        return this.response;
    }

    @Override
    public final Response build()
    {
        // The null check lets a second build reach buildPartial's IllegalStateException instead of
        // failing inside isInitialized.
        if ((this.response != null) && (!isInitialized())) {
            throw newUninitializedMessageException(this.response);
        }
        return buildPartial();
    }

    @Override
    public final Response buildPartial()
    {
        if (this.response == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
        }
        Response returnMe = this.response;
        // Dropping the reference keeps later builder calls from changing a Response that has
        // already been handed out.
        this.response = null;
        return returnMe;
    }

    @Override
    public final ResponseBuilder clear()
    {
        if (this.response == null) {
            throw new IllegalStateException("Cannot call clear() after build().");
        }
        this.response = new Response('\0');
        return this;
    }

    public final ResponseBuilder clearErrorMessage()
    {
        this.response.errorMessageSet = false;
        // Resets to the default instance's value, the empty string.
        this.response.errorMessage = Response.getDefaultInstance().getErrorMessage();
        return this;
    }

    public final ResponseBuilder clearErrorNo()
    {
        this.response.errorNoSet = false;
        this.response.errorNo = 0;
        return this;
    }

    @Override
    public final ResponseBuilder clone()
    {
        // The clone gets its own Response, so edits to one builder do not reach the other.
        return create().mergeFrom(this.response);
    }

    @Override
    public final Response getDefaultInstanceForType()
    {
        return Response.getDefaultInstance();
    }

    @Override
    public final com.google.protobuf.Descriptors.Descriptor getDescriptorForType()
    {
        return Response.getDescriptor();
    }

    public final String getErrorMessage()
    {
        return this.response.getErrorMessage();
    }

    public final int getErrorNo()
    {
        return this.response.getErrorNo();
    }

    public final boolean hasErrorMessage()
    {
        return this.response.hasErrorMessage();
    }

    public final boolean hasErrorNo()
    {
        return this.response.hasErrorNo();
    }

    @Override
    public final boolean isInitialized()
    {
        return this.response.isInitialized();
    }

    @Override
    public final ResponseBuilder mergeFrom(CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException
    {
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
        while (true)
        {
            // A tag is (field number << 3) | wire type; 0 means end of input.
            int tag = input.readTag();
            switch (tag)
            {
                case 0:
                    setUnknownFields(unknownFields.build());
                    return this;
                // Field 1 as a varint: 1 << 3 | 0 = 8.
                case 8:
                    // If field 1 appears more than once, each setErrorNo overwrites the previous
                    // value, so the last one read wins.
                    setErrorNo(input.readInt32());
                    break;
                // Field 2 length-delimited: 2 << 3 | 2 = 18.
                case 18:
                    setErrorMessage(input.readString());
                    break;
                default:
                    // Unrecognized fields are kept in unknownFields so they are written back out;
                    // false means an end-group tag closed this message.
                    if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                        setUnknownFields(unknownFields.build());
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final ResponseBuilder mergeFrom(Message other)
    {
        if ((other instanceof Response)) {
            return mergeFrom((Response)other);
        }
        super.mergeFrom(other);
        return this;
    }

    public final ResponseBuilder mergeFrom(Response other)
    {
        // The identity check against the shared empty instance skips a merge that would change
        // nothing.
        if (other == Response.getDefaultInstance()) {
            return this;
        }
        if (other.hasErrorNo()) {
            setErrorNo(other.getErrorNo());
        }
        if (other.hasErrorMessage()) {
            setErrorMessage(other.getErrorMessage());
        }
        mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    public final ResponseBuilder setErrorMessage(String value)
    {
        // Null is rejected because an unset string is tracked by errorMessageSet, not by null.
        if (value == null) {
            throw new NullPointerException();
        }
        this.response.errorMessageSet = true;
        this.response.errorMessage = value;
        return this;
    }

    public final ResponseBuilder setErrorNo(int value)
    {
        this.response.errorNoSet = true;
        this.response.errorNo = value;
        return this;
    }
}
