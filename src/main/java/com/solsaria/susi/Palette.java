/*
 * Four constant tables of six-hex-digit colour values; the array references are final, but their
 * elements can still be written by any code in the package.
 */
package com.solsaria.susi;

final class Palette
{
    static final int[] colors0 = new int[] {
        0x000000, 0xd02329, 0xf27430, 0xffc700, 0xf156ff, 0x9bd906,
        0x36ade0, 0xf8962d, 0x6c7c7c, 0x9bd906
    };
    static final int[] colors1 = new int[] {
        0x92ddf4, 0x36ade0, 0x386b81, 0xfeea53, 0xeb2f35
    };
    static final int[] colors2 = new int[] {
        0x619c1e, 0x9c1e1e, 0xe7ae00
    };
    static final int[] colors3 = new int[] {
        0xebf4b4, 0xffd4bb, 0xfae8aa
    };

}
