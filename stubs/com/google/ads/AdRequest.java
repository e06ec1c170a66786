// Stand-in for the ad SDK's AdRequest (an outside ad service, not rebuilt here): it carries no
// targeting and asks no server.
package com.google.ads;

public class AdRequest {
}
