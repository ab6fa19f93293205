/*
 * Shared contract for form parts that serialize to XML and binary and report their kind through
 * getComponentType as one of the five constants.
 */
package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.XmlSerializable;

public interface FormComponent extends XmlSerializable, BinarySerializable
{
    public static final int COMPONENT_TYPE_TEXT = 1;
    public static final int COMPONENT_TYPE_VARREF = 2;
    public static final int COMPONENT_TYPE_AUDIO = 3;
    public static final int COMPONENT_TYPE_IMAGE = 4;
    public static final int COMPONENT_TYPE_VIDEO = 5;
    
    public int getComponentType();
}
