package com.gprinter.command;

/** Stand-in for the Gprinter result codes. */
public class GpCom {

    /**
     * Only five codes, fewer than in the Gprinter library's enum, so the returned ordinals index
     * this list.
     */
    public enum ERROR_CODE {
        SUCCESS, FAILED, INVALID_DEVICE_PARAMETERS, DEVICE_ALREADY_OPEN, PORT_IS_NOT_OPEN
    }

    public static String getErrorText(ERROR_CODE code) {
        switch (code) {
            case SUCCESS:
                return "成功";
            case INVALID_DEVICE_PARAMETERS:
                return "无效的端口参数";
            case DEVICE_ALREADY_OPEN:
                return "端口已打开";
            case PORT_IS_NOT_OPEN:
                return "端口未打开";
            default:
                return "失败";
        }
    }
}
