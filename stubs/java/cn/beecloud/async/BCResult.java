// Stand-in for the BeeCloud payment SDK: result of an asynchronous request.
package cn.beecloud.async;

public interface BCResult {
}
