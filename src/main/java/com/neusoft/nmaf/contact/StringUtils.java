package com.neusoft.nmaf.contact;

/**
 * StringUtils2的旧名称
 */
public class StringUtils extends StringUtils2 {
}
