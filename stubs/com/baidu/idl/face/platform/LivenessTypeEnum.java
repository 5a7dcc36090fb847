// Stand-in for the Baidu face SDK's LivenessTypeEnum (com.baidu.idl.face.platform): the liveness
// actions a console config lists.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth, HeadLeft, HeadRight, HeadUp, HeadDown
}
