// Stand-in for the legacy ad SDK's request (com.google.ads); no ad server exists here.
package com.google.ads;

public class AdRequest {
}
