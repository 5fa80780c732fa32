/*
 * Converts colors between sRGB, CIE XYZ, CIELAB, HSV, HSL and Oklab, adapts XYZ between white
 * points with the Bradford transform, and measures contrast and CIE76/CIEDE2000 differences. Rgb
 * channels are gamma-encoded values nominally in 0..1, and the XYZ and Oklab paths pass through
 * linear and encoded at their sRGB ends. HSV hues are in degrees, while gamut and tones work with
 * Oklab hue in radians. For monochromatic, palette hands the base color to tones, which relies on
 * gamut to pull each lightness step back inside sRGB.
 */
package com.daldevel.colorreference.preview

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cbrt
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object ColorEngine {
    /**
     * Reference whites with Y normalised to 1; the xyz/fromXyz matrices use D65, which is also the
     * default white for lab and fromLab.
     */
    val D65 = Vec3(.95047, 1.0, 1.08883)
    val D50 = Vec3(.96422, 1.0, .82521)
    val C = Vec3(.98074, 1.0, 1.18232)

    /**
     * The linear segment near zero avoids the infinite slope of the power curve; encoded is its
     * inverse, with the breakpoint expressed in linear terms.
     */
    fun linear(c: Double) = if (c <= .04045) c / 12.92 else ((c + .055) / 1.055).pow(2.4)
    fun encoded(c: Double) =
        if (c <= .0031308) 12.92 * c else 1.055 * c.pow(1 / 2.4) - .055

    /**
     * Channels are linearised before the matrix, so white Rgb(1,1,1) gives Y =
     * .2126729+.7151522+.0721750 = 1.
     */
    fun xyz(c: Rgb): Vec3 {
        val r = linear(c.r); val g = linear(c.g); val b = linear(c.b)
        return Vec3(.4124564*r + .3575761*g + .1804375*b, .2126729*r + .7151522*g + .0721750*b,
            .0193339*r + .1191920*g + .9503041*b)
    }

    /**
     * Results are not clamped, so XYZ outside sRGB yields channels below 0 or above 1.
     */
    fun fromXyz(v: Vec3) = Rgb(
        encoded(3.2404542*v.x - 1.5371385*v.y - .4985314*v.z),
        encoded(-.9692660*v.x + 1.8760108*v.y + .0415560*v.z),
        encoded(.0556434*v.x - .2040259*v.y + 1.0572252*v.z),
    )

    // Bradford cone response
    private fun adaptCone(a: Vec3) = Vec3(
        .8951*a.x + .2664*a.y - .1614*a.z,
        -.7502*a.x + 1.7135*a.y + .0367*a.z,
        .0389*a.x - .0685*a.y + 1.0296*a.z,
    )

    /**
     * Scales each cone response by target/source, so passing the source white as v returns about
     * the target white.
     */
    fun adapt(v: Vec3, source: Vec3, target: Vec3): Vec3 {
        val s = adaptCone(source); val t = adaptCone(target); val c = adaptCone(v)
        val q = Vec3(c.x*t.x/s.x, c.y*t.y/s.y, c.z*t.z/s.z)
        // inverse Bradford matrix
        return Vec3(
            .9869929*q.x - .1470543*q.y + .1599627*q.z,
            .4323053*q.x + .5183603*q.y + .0492912*q.z,
            -.0085287*q.x + .0400428*q.y + .9684867*q.z,
        )
    }

    /**
     * Cube root above (6/29)^3, and a linear piece below it so that the curve stays finite and
     * joins smoothly.
     */
    private fun labF(t: Double): Double =
        if (t > 216.0 / 24389.0) t.pow(1.0 / 3.0) else (24389.0 / 27.0 * t + 16) / 116

    /**
     * x, y and z hold L*, a* and b*; the white itself gives L* = 116-16 = 100 and a* = b* = 0.
     */
    fun lab(xyz: Vec3, white: Vec3 = D65): Vec3 {
        val x = labF(xyz.x / white.x); val y = labF(xyz.y / white.y); val z = labF(xyz.z / white.z)
        return Vec3(116*y - 16, 500*(x-y), 200*(y-z))
    }

    /**
     * Breakpoint here is 6/29 in f-space, the image of labF's (6/29)^3 threshold.
     */
    private fun labInverse(t: Double): Double {
        val delta = 6.0 / 29.0
        return if (t > delta) t * t * t else (t - 16.0 / 116.0) * (3 * delta.pow(2))
    }

    fun fromLab(v: Vec3, white: Vec3 = D65): Vec3 {
        val y = (v.x + 16) / 116
        return Vec3(white.x*labInverse(y + v.y/500), white.y*labInverse(y), white.z*labInverse(y - v.z/200))
    }

    fun hsv(c: Rgb): Vec3 {
        val mx = maxOf(c.r, c.g, c.b); val mn = minOf(c.r, c.g, c.b); val d = mx - mn
        // The sector follows the largest channel, and mod wraps negatives: Rgb(1,0,.5) gives -.5
        // mod 6 = 5.5, which is hue 330. Gray (d = 0) gets hue 0.
        val h = when {
            d == 0.0 -> 0.0
            mx == c.r -> 60 * ((c.g-c.b)/d).mod(6.0)
            mx == c.g -> 60 * ((c.b-c.r)/d + 2)
            else -> 60 * ((c.r-c.g)/d + 4)
        }
        return Vec3(h, if (mx == 0.0) 0.0 else d / mx, mx)
    }

    fun fromHsv(h: Double, s: Double, v: Double): Rgb {
        // i is the fractional 60-degree sector, so 360 wraps to 0; h = 30 gives i = .5, x = .5c
        // and (c, .5c, 0).
        val i = h.mod(360.0) / 60; val c = v * s; val x = c * (1 - abs(i % 2 - 1))
        val (r, g, b) = when (i.toInt()) {
            0 -> Triple(c, x, 0.0); 1 -> Triple(x, c, 0.0); 2 -> Triple(0.0, c, x)
            3 -> Triple(0.0, x, c); 4 -> Triple(x, 0.0, c); else -> Triple(c, 0.0, x)
        }
        // m lifts all channels so that the largest equals v.
        val m = v - c
        return Rgb(r+m, g+m, b+m)
    }

    fun hsl(c: Rgb): Vec3 {
        val hsv = hsv(c); val l = (maxOf(c.r,c.g,c.b) + minOf(c.r,c.g,c.b)) / 2
        val d = maxOf(c.r,c.g,c.b) - minOf(c.r,c.g,c.b)
        // d == 0 covers gray, black and white, where 1-|2l-1| can reach 0.
        return Vec3(hsv.x, if (d == 0.0) 0.0 else d / (1 - abs(2*l - 1)), l)
    }

    fun fromHsl(h: Double, s: Double, l: Double): Rgb {
        // Maps HSL to HSV: l = .5 and s = 1 give v = 1 and HSV saturation 2(1-.5) = 1.
        val v = l + s * minOf(l, 1 - l); return fromHsv(h, if (v == 0.0) 0.0 else 2 * (1 - l/v), v)
    }

    /**
     * Offsets are hue rotations in degrees; monochromatic returns five tones of the base color.
     */
    fun palette(h: Double, s: Double, v: Double, mode: Harmony): List<Rgb> {
        val offsets = when (mode) {
            Harmony.COMPLEMENTARY -> listOf(0, 180); Harmony.TRIADIC -> listOf(0, 120, 240)
            Harmony.ANALOGOUS -> listOf(-30, 0, 30); Harmony.SPLIT -> listOf(0, 150, 210)
            Harmony.TETRADIC -> listOf(0, 90, 180, 270); Harmony.MONOCHROMATIC -> listOf(0)
        }
        val base = offsets.map { fromHsv(h + it, s, v) }
        return if (mode == Harmony.MONOCHROMATIC) tones(base.first()) else base
    }

    /**
     * Linear sRGB goes to cone-like LMS, takes cube roots, then goes to L, a, b in x, y, z.
     */
    fun oklab(c: Rgb): Vec3 {
        val r = linear(c.r); val g = linear(c.g); val b = linear(c.b)
        val l = cbrt(.4122214708*r + .5363325363*g + .0514459929*b)
        val m = cbrt(.2119034982*r + .6806995451*g + .1073969566*b)
        val s = cbrt(.0883024619*r + .2817188376*g + .6299787005*b)
        return Vec3(.2104542553*l + .7936177850*m - .0040720468*s,
            1.9779984951*l - 2.4285922050*m + .4505937099*s,
            .0259040371*l + .7827717662*m - .8086757660*s)
    }

    /**
     * Cubes instead of cube roots, and the output is unclamped, which gamutValid relies on.
     */
    fun fromOklab(v: Vec3): Rgb {
        val l = (v.x + .3963377774*v.y + .2158037573*v.z).pow(3)
        val m = (v.x - .1055613458*v.y - .0638541728*v.z).pow(3)
        val s = (v.x - .0894841775*v.y - 1.2914855480*v.z).pow(3)
        return Rgb(encoded(4.0767416621*l-3.3077115913*m+.2309699292*s),
            encoded(-1.2684380046*l+2.6097574011*m-.3413193965*s),
            encoded(-.0041960863*l-.7034186147*m+1.7076147010*s))
    }

    private fun gamutAt(l: Double, h: Double, ch: Double) =
        fromOklab(Vec3(l.coerceIn(0.0,1.0), ch * cos(h), ch * sin(h)))
    private fun gamutValid(v: Rgb) = v.r in 0.0..1.0 && v.g in 0.0..1.0 && v.b in 0.0..1.0

    // bisects chroma down to the largest value that stays inside sRGB
    fun gamut(l: Double, c: Double, h: Double): Rgb {
        // In-gamut colors return unchanged; otherwise 28 halvings of [0, c] narrow the chroma to
        // within c/2^28, and low only moves to values that tested in gamut.
        if (gamutValid(gamutAt(l, h, c))) return gamutAt(l, h, c)
        var low = 0.0; var high = c
        repeat(28) { val mid = (low + high) / 2; if (gamutValid(gamutAt(l, h, mid))) low = mid else high = mid }
        val q = gamutAt(l, h, low); return Rgb(q.r.coerceIn(0.0,1.0), q.g.coerceIn(0.0,1.0), q.b.coerceIn(0.0,1.0))
    }

    fun tones(c: Rgb): List<Rgb> {
        // Keeps the input's Oklab chroma and hue and steps lightness from light to dark.
        val o = oklab(c); val chroma = hypot(o.y, o.z); val h = atan2(o.z, o.y)
        return listOf(.94,.78,.60,.42,.24).map { gamut(it, chroma, h) }
    }

    fun contrast(a: Rgb, b: Rgb): Double {
        // Relative luminance Y; argument order does not matter, white against black gives 1.05/.05
        // = 21, and equal colors give 1.
        val la = xyz(a).y; val lb = xyz(b).y
        return (maxOf(la, lb) + .05) / (minOf(la, lb) + .05)
    }

    fun delta76(a: Vec3, b: Vec3) = sqrt((a.x-b.x).pow(2) + (a.y-b.y).pow(2) + (a.z-b.z).pow(2))
    private fun cosd(x: Double) = cos(Math.toRadians(x))
    private fun sind(x: Double) = sin(Math.toRadians(x))
    private fun hue(x: Double, y: Double): Double {
        // atan2 yields -180..180 degrees, so negative values get 360 added.
        val h = Math.toDegrees(atan2(y, x)) % 360
        return if (h >= 0) h else h + 360
    }

    /**
     * Expects Lab triples with x = L*, y = a* and z = b*.
     */
    fun delta2000(a: Vec3, b: Vec3): Double {
        val c1 = hypot(a.y, a.z); val c2 = hypot(b.y, b.z); val meanC = (c1+c2) / 2
        val g = .5 * (1 - sqrt(meanC.pow(7) / (meanC.pow(7) + 25.0.pow(7))))
        val ap1 = (1 + g) * a.y; val ap2 = (1 + g) * b.y; val cp1 = hypot(ap1, a.z); val cp2 = hypot(ap2, b.z)
        val h1 = hue(ap1, a.z); val h2 = hue(ap2, b.z); val dl = b.x-a.x; val dc = cp2-cp1
        // Takes the short way around the circle: h1 = 350 and h2 = 10 give 20, not -340; zero
        // chroma sets the difference to 0.
        val dh = when { cp1*cp2 == 0.0 -> 0.0; abs(h2-h1) <= 180 -> h2-h1; h2-h1 > 180 -> h2-h1-360; else -> h2-h1+360 }
        val dH = 2 * sqrt(cp1*cp2) * sind(dh / 2)
        val lm = (a.x+b.x)/2; val cm = (cp1+cp2)/2
        // 350 and 10 sum to 360, which is not below 360, so the mean is (360-360)/2 = 0.
        val hm = when { cp1*cp2 == 0.0 -> h1+h2; abs(h1-h2) <= 180 -> (h1+h2)/2; h1+h2 < 360 -> (h1+h2+360)/2; else -> (h1+h2-360)/2 }
        val t = 1 - .17*cosd(hm-30) + .24*cosd(2*hm) + .32*cosd(3*hm+6) - .20*cosd(4*hm-63)
        val sl = 1 + .015*(lm-50).pow(2) / sqrt(20 + (lm-50).pow(2))
        val sc = 1 + .045*cm; val sh = 1 + .015*cm*t
        // The rotation term couples the chroma and hue differences, peaking near 275 degrees.
        val rt = -2*sqrt(cm.pow(7) / (cm.pow(7)+25.0.pow(7))) * sind(60*exp(-((hm-275)/25).pow(2)))
        return sqrt((dl/sl).pow(2) + (dc/sc).pow(2) + (dH/sh).pow(2) + rt*(dc/sc)*(dH/sh))
    }
}
