package com.brivovia.framework.model.biz;

/**
 * 方法参数模型
 */
public class ArgumentModel
{
    /**
     * No member of an argument is read anywhere yet; it only types MethodModel.arguments.
     */
}
