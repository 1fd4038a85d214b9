/*
 * Member-less marker interface giving the SDK parameter classes one shared type.
 */
package com.ralvalor.ra.sdk.param;

public interface ISdkServiceParam {
    // 顶层接口，接口实现为参数对象
}
