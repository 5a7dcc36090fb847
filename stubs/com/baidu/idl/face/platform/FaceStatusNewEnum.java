// Stand-in for the Baidu face SDK's FaceStatusNewEnum (com.baidu.idl.face.platform): the outcomes a
// liveness run reports.
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK, DetectRemindCodeTimeout
}
