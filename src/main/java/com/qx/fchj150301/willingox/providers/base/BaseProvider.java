/*
 * Base for providers. Each one gets a new ParamsEntity when it is built and reports its result
 * through IRespond.
 */
package com.qx.fchj150301.willingox.providers.base;

/**
 * 基础供给
 */
public abstract class BaseProvider {
    public ParamsEntity paramsEntity;

    public BaseProvider() {
        paramsEntity = new ParamsEntity();
    }

    /**
     * 自定义对象参数，来自Presenter。
     * 调用后，exeRespond.onRespond会得到回调并执行。
     */
    abstract public void execute(IRespond exeRespond);
}
