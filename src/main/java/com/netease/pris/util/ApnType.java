package com.netease.pris.util;

/**
 * The operator access point kinds PhoneUtil.parseApnType tells apart.
 */
public enum ApnType {
    EDEFAULT,
    ECMNET,
    ECMWAP,
    E3GNET,
    E3GWAP,
    EUNINET,
    EUNIWAP
}
