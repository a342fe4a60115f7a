// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.MKAddrInfo: a search result type the app's
// listener names but never asks for; the stand-in search never produces one.
package com.baidu.mapapi;

public class MKAddrInfo {
}
