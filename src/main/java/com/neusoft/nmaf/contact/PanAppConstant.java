package com.neusoft.nmaf.contact;

/**
 * PanHelper的旧名称
 */
public class PanAppConstant extends PanHelper {
}
