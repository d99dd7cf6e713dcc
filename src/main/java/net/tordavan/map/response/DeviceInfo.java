/*
 * Holds one device report entry as a protobuf message, with a boolean flag next to each value
 * recording whether that field is present. DeviceInfoBuilder fills a fresh instance through the
 * package-private fields and hands it out on build; after that the message is read through the
 * has/get pairs. getSerializedSize walks the flagged fields in field-number order and caches the
 * total, and writeTo emits the same fields in the same order, followed by any unknown fields.
 * Unset fields read as 0 or the empty string.
 */
package net.tordavan.map.response;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;

import java.io.IOException;

/**
 * Device description of the device report: required id (field 1) and resID (field 2), the product
 * and market numbers, then optional strings (fields 3 to 16) describing the phone and the app. Each
 * field's presence is tracked by its own flag, as in Response.
 */
public final class DeviceInfo
        extends GeneratedMessage
{
    /**
     * The flag, not the value, decides whether a field is written and reported by its has method,
     * so a value equal to the default still counts as present once its flag is set.
     */
    boolean idSet;
    int id = 0;
    boolean resIDSet;
    int resID = 0;
    boolean manuerSet;
    String manuer = "";
    boolean modelSet;
    String model = "";
    boolean buildStrSet;
    String buildStr = "";
    boolean fingerprintSet;
    String fingerprint = "";
    boolean imeiSet;
    String imei = "";
    boolean hostSet;
    String host = "";
    boolean deviceSet;
    String device = "";
    boolean brandSet;
    String brand = "";
    boolean hardwareSet;
    String hardware = "";
    boolean boardSet;
    String board = "";
    boolean versionSet;
    String version = "";
    boolean osversionSet;
    String osversion = "";
    boolean sdkversionSet;
    String sdkversion = "";
    boolean simSet;
    String sim = "";
    /**
     * Shared instance made by the private constructor with every flag false; the builder's
     * mergeFrom skips it by identity.
     */
    private static final DeviceInfo defaultInstance = new DeviceInfo();
    // -1 means not yet computed; only the builder changes fields, before buildPartial hands them out.
    private int memoizedSerializedSize = -1;

    /**
     * Runs once at class initialization, after defaultInstance is created, since static
     * initializers run in textual order.
     */
    static
    {
        ResponseProto.internalForceInit();
    }

    /**
     * Leaves every value at 0 or "" with its flag false, so both defaultInstance and each
     * builder's instance start fully unset.
     */
    private DeviceInfo()
    {
    }

    // Lets DeviceInfoBuilder create new instances.
    DeviceInfo(char marker)
    {
        this();
    }

    public static DeviceInfo getDefaultInstance()
    {
        return defaultInstance;
    }

    @Override
    public DeviceInfo getDefaultInstanceForType()
    {
        return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor()
    {
        return ResponseProto.deviceInfoDescriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
    {
        return ResponseProto.deviceInfoFieldAccessorTable;
    }

    public boolean hasId()
    {
        return this.idSet;
    }

    /**
     * Returns 0 when unset, so only hasId tells an unset id from one set to 0; the string getters
     * return "" the same way.
     */
    public int getId()
    {
        return this.id;
    }

    public boolean hasResID()
    {
        return this.resIDSet;
    }

    public int getResID()
    {
        return this.resID;
    }

    public boolean hasManuer()
    {
        return this.manuerSet;
    }

    public String getManuer()
    {
        return this.manuer;
    }

    public boolean hasModel()
    {
        return this.modelSet;
    }

    public String getModel()
    {
        return this.model;
    }

    public boolean hasBuildStr()
    {
        return this.buildStrSet;
    }

    public String getBuildStr()
    {
        return this.buildStr;
    }

    public boolean hasFingerprint()
    {
        return this.fingerprintSet;
    }

    public String getFingerprint()
    {
        return this.fingerprint;
    }

    public boolean hasImei()
    {
        return this.imeiSet;
    }

    public String getImei()
    {
        return this.imei;
    }

    public boolean hasHost()
    {
        return this.hostSet;
    }

    public String getHost()
    {
        return this.host;
    }

    public boolean hasDevice()
    {
        return this.deviceSet;
    }

    public String getDevice()
    {
        return this.device;
    }

    public boolean hasBrand()
    {
        return this.brandSet;
    }

    public String getBrand()
    {
        return this.brand;
    }

    public boolean hasHardware()
    {
        return this.hardwareSet;
    }

    public String getHardware()
    {
        return this.hardware;
    }

    public boolean hasBoard()
    {
        return this.boardSet;
    }

    public String getBoard()
    {
        return this.board;
    }

    public boolean hasVersion()
    {
        return this.versionSet;
    }

    public String getVersion()
    {
        return this.version;
    }

    public boolean hasOsversion()
    {
        return this.osversionSet;
    }

    public String getOsversion()
    {
        return this.osversion;
    }

    public boolean hasSdkversion()
    {
        return this.sdkversionSet;
    }

    public String getSdkversion()
    {
        return this.sdkversion;
    }

    public boolean hasSim()
    {
        return this.simSet;
    }

    public String getSim()
    {
        return this.sim;
    }

    /**
     * The default instance therefore reports false, as does a message from buildPartial taken
     * before both fields were set.
     */
    @Override
    public final boolean isInitialized()
    {
        // Only id and resID are required.
        return this.idSet && this.resIDSet;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException
    {
        // Fills the size cache before any bytes are written.
        getSerializedSize();
        // Fields are written in ascending field number, 1 to 16, the same order getSerializedSize
        // counts them. A set empty string still writes its tag and a zero length, so manuer set to
        // "" takes 2 bytes.
        if (hasId()) {
            output.writeInt32(1, getId());
        }
        if (hasResID()) {
            output.writeInt32(2, getResID());
        }
        if (hasManuer()) {
            output.writeString(3, getManuer());
        }
        if (hasModel()) {
            output.writeString(4, getModel());
        }
        if (hasBuildStr()) {
            output.writeString(5, getBuildStr());
        }
        if (hasFingerprint()) {
            output.writeString(6, getFingerprint());
        }
        if (hasImei()) {
            output.writeString(7, getImei());
        }
        if (hasHost()) {
            output.writeString(8, getHost());
        }
        if (hasDevice()) {
            output.writeString(9, getDevice());
        }
        if (hasBrand()) {
            output.writeString(10, getBrand());
        }
        if (hasHardware()) {
            output.writeString(11, getHardware());
        }
        if (hasBoard()) {
            output.writeString(12, getBoard());
        }
        if (hasVersion()) {
            output.writeString(13, getVersion());
        }
        if (hasOsversion()) {
            output.writeString(14, getOsversion());
        }
        if (hasSdkversion()) {
            output.writeString(15, getSdkversion());
        }
        if (hasSim()) {
            output.writeString(16, getSim());
        }
        // Unknown fields go out last, after field 16.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize()
    {
        // A cached size is returned at once; a message from build can no longer be changed by its
        // builder, so the count stays valid.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Example: with only id 5 and resID 7 set, each int32 costs one tag byte plus one varint
        // byte, giving 2 + 2 = 4 before unknown fields; a negative int32 is sign-extended to a
        // 10-byte varint, so id -1 alone costs 11.
        size = 0;
        if (hasId()) {
            size += CodedOutputStream.computeInt32Size(1, getId());
        }
        if (hasResID()) {
            size += CodedOutputStream.computeInt32Size(2, getResID());
        }
        if (hasManuer()) {
            size += CodedOutputStream.computeStringSize(3, getManuer());
        }
        if (hasModel()) {
            size += CodedOutputStream.computeStringSize(4, getModel());
        }
        if (hasBuildStr()) {
            size += CodedOutputStream.computeStringSize(5, getBuildStr());
        }
        if (hasFingerprint()) {
            size += CodedOutputStream.computeStringSize(6, getFingerprint());
        }
        if (hasImei()) {
            size += CodedOutputStream.computeStringSize(7, getImei());
        }
        if (hasHost()) {
            size += CodedOutputStream.computeStringSize(8, getHost());
        }
        if (hasDevice()) {
            size += CodedOutputStream.computeStringSize(9, getDevice());
        }
        if (hasBrand()) {
            size += CodedOutputStream.computeStringSize(10, getBrand());
        }
        if (hasHardware()) {
            size += CodedOutputStream.computeStringSize(11, getHardware());
        }
        if (hasBoard()) {
            size += CodedOutputStream.computeStringSize(12, getBoard());
        }
        if (hasVersion()) {
            size += CodedOutputStream.computeStringSize(13, getVersion());
        }
        if (hasOsversion()) {
            size += CodedOutputStream.computeStringSize(14, getOsversion());
        }
        if (hasSdkversion()) {
            size += CodedOutputStream.computeStringSize(15, getSdkversion());
        }
        // Field 16's tag, 130, needs two varint bytes, so sim "x" costs 2 tag bytes + 1 length
        // byte + 1 = 4.
        if (hasSim()) {
            size += CodedOutputStream.computeStringSize(16, getSim());
        }
        size += getUnknownFields().getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * Each builder starts from a fresh unset instance, never from defaultInstance.
     */
    public static DeviceInfoBuilder newBuilder()
    {
        return DeviceInfoBuilder.create();
    }

    @Override
    public DeviceInfoBuilder newBuilderForType()
    {
        return newBuilder();
    }

    /**
     * Only the fields flagged in copyFrom, plus its unknown fields, are copied into the new
     * builder's own instance.
     */
    public static DeviceInfoBuilder newBuilder(DeviceInfo copyFrom)
    {
        return newBuilder().mergeFrom(copyFrom);
    }

    /**
     * The returned builder fills a separate instance, so changing it leaves this message as it is.
     */
    @Override
    public DeviceInfoBuilder toBuilder()
    {
        return newBuilder(this);
    }
}
