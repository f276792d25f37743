package com.neusoft.nmaf.utils;

import com.neusoft.nmaf.contact.StringUtils2;

/**
 * 字符串工具：即 StringUtils2（isNotEmpty 等静态方法都继承自它）
 */
public class StringUtils extends StringUtils2 {
}
