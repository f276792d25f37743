package com.neusoft.nmaf.contact;

/**
 * StringUtils2的旧名称
 */
public class StringHelper extends StringUtils2 {
}
