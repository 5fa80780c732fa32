/*
 * Unit tests of the colour arithmetic that the screens rely on, run on plain JVM values. Each test
 * feeds known colours through ColorEngine, ColorInputs or Rgb and compares the result with fixed
 * expected values or with the inverse conversion. A change to rounding, hue wrapping, gamut
 * mapping or parsing therefore shows up here. Tolerances differ by check: 1e-9 for exact round
 * trips, and looser ones where the expected values are given to only a few decimals.
 */
package com.daldevel.colorreference.preview

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.atan2
import kotlin.math.hypot

/** The colour rules the Harmony, Reference and Pick jobs rest on: ColorEngine, ColorInputs and Rgb. */
class ColorRulesTest {
    /**
     * Compares component by component; the default tolerance of 1e-9 suits exact conversions.
     */
    private fun near(e: Rgb, a: Rgb, tol: Double = 1e-9) { assertEquals(e.r, a.r, tol); assertEquals(e.g, a.g, tol); assertEquals(e.b, a.b, tol) }
    private fun near(e: Vec3, a: Vec3, tol: Double) { assertEquals(e.x, a.x, tol); assertEquals(e.y, a.y, tol); assertEquals(e.z, a.z, tol) }
    /**
     * Allows 1e-9 past each end of 0..1 so floating-point noise from a conversion does not fail
     * the gamut check.
     */
    private fun inGamut(c: Rgb) = listOf(c.r, c.g, c.b).all { it in -1e-9..1 + 1e-9 }

    @Test fun hsvAndHslConvertBothWays() {
        // Includes grey, black and white, where saturation is zero, so the round trip must give
        // back the same RGB whatever hue is reported.
        for (c in listOf(Rgb(.2, .4, .6), Rgb(1.0, 0.0, .5), Rgb(.9, .8, .1), Rgb(.1, .9, .3), Rgb(.5, .5, .5), Rgb(0.0, 0.0, 0.0), Rgb(1.0, 1.0, 1.0))) {
            val v = ColorEngine.hsv(c); near(c, ColorEngine.fromHsv(v.x, v.y, v.z))
            val l = ColorEngine.hsl(c); near(c, ColorEngine.fromHsl(l.x, l.y, l.z))
        }
        near(Vec3(330.0, 1.0, 1.0), ColorEngine.hsv(Rgb(1.0, 0.0, .5)), 1e-9) // red-dominant with g < b stays in 0..360
        near(Vec3(210.0, .5, .4), ColorEngine.hsl(Rgb(.2, .4, .6)), 1e-9)
        // A hue of -30 must behave as 330 and 360 as 0, so fromHsv must accept hues outside
        // 0..360.
        near(ColorEngine.fromHsv(330.0, .5, .5), ColorEngine.fromHsv(-30.0, .5, .5)); near(Rgb(1.0, 0.0, 0.0), ColorEngine.fromHsv(360.0, 1.0, 1.0))
    }

    @Test fun paletteOffsetsPerHarmonyAndMonochromaticTones() {
        val offsets = mapOf(Harmony.COMPLEMENTARY to listOf(0, 180), Harmony.SPLIT to listOf(0, 150, 210), Harmony.ANALOGOUS to listOf(-30, 0, 30),
            Harmony.TRIADIC to listOf(0, 120, 240), Harmony.TETRADIC to listOf(0, 90, 180, 270))
        for ((mode, o) in offsets) {
            val p = ColorEngine.palette(350.0, .6, .8, mode)
            // Hues are rounded and taken mod 360 before comparison. Analogous from 350 is expected
            // as 320, 350 and 20, and a returned 360 counts as 0.
            assertEquals(o.map { (350.0 + it).mod(360.0) }, p.map { Math.round(ColorEngine.hsv(it).x).toDouble().mod(360.0) })
            p.forEach { assertEquals(.6, ColorEngine.hsv(it).y, 1e-9); assertEquals(.8, ColorEngine.hsv(it).z, 1e-9) }
        }
        // Monochromatic is not an offset mode: its palette must equal the tones of the base
        // colour.
        assertEquals(ColorEngine.tones(ColorEngine.fromHsv(350.0, .6, .8)), ColorEngine.palette(350.0, .6, .8, Harmony.MONOCHROMATIC))
    }

    @Test fun tonesStepLightnessInsideTheGamutAndGamutOnlyCutsChroma() {
        val base = Rgb(.2, .4, .6); val o = ColorEngine.oklab(base)
        val tones = ColorEngine.tones(base)
        // Tones sit at fixed OKLab lightness steps, compared after rounding to two decimals,
        // whatever the base's own lightness.
        assertEquals(listOf(.94, .78, .60, .42, .24), tones.map { Math.round(ColorEngine.oklab(it).x * 100) / 100.0 })
        tones.forEach { assertTrue(inGamut(it)) }
        assertEquals(atan2(o.z, o.y), ColorEngine.oklab(tones[2]).let { atan2(it.z, it.y) }, 1e-3) // hue kept
        // The base's own OKLab lightness, chroma (hypot) and hue angle (atan2) must come back as
        // the base unchanged.
        near(base, ColorEngine.gamut(o.x, hypot(o.y, o.z), atan2(o.z, o.y)), 1e-6) // in gamut: unchanged
        // Lightness .7 with chroma .4 at a hue angle of 2 radians must be cut to a lower chroma
        // that fits the gamut.
        val cut = ColorEngine.gamut(.7, .4, 2.0); val cutC = ColorEngine.oklab(cut).let { hypot(it.y, it.z) }
        assertTrue(inGamut(cut)); assertTrue(cutC < .4)
        // Adding .005 chroma to the cut result must leave the gamut, which shows the cut is within
        // .005 of the largest chroma that fits.
        assertTrue(!inGamut(ColorEngine.fromOklab(Vec3(.7, (cutC + .005) * Math.cos(2.0), (cutC + .005) * Math.sin(2.0))))) // as much chroma as fits
    }

    @Test fun contrastRatio() {
        val white = Rgb(1.0, 1.0, 1.0); val black = Rgb(0.0, 0.0, 0.0); val grey = Rgb.parse("#777777")!!
        // 21 is the largest possible ratio, and the result must not depend on argument order.
        assertEquals(21.0, ColorEngine.contrast(white, black), 1e-5); assertEquals(21.0, ColorEngine.contrast(black, white), 1e-5)
        assertEquals(1.0, ColorEngine.contrast(grey, grey), 1e-9)
        // The expected value is given to two decimals, hence the tolerance of .005.
        assertEquals(4.48, ColorEngine.contrast(grey, white), .005)
    }

    @Test fun labAndWhitePointAdaptation() {
        // White must map to L 100 with a and b at zero, so lab's default white matches the white
        // of xyz.
        near(Vec3(100.0, 0.0, 0.0), ColorEngine.lab(ColorEngine.xyz(Rgb(1.0, 1.0, 1.0))), 1e-3)
        near(Vec3(53.24, 80.09, 67.20), ColorEngine.lab(ColorEngine.xyz(Rgb(1.0, 0.0, 0.0))), .01)
        // Adapting between identical whites must be the identity.
        near(ColorEngine.C, ColorEngine.adapt(ColorEngine.D65, ColorEngine.D65, ColorEngine.C), 1e-4)
        // The round trip goes from D65 XYZ, adapted to C, to CIELAB under C, and back through XYZ
        // under C and adaptation to D65. It must return the starting RGB within 1e-5.
        val c = Rgb(.2, .4, .6); val labC = ColorEngine.lab(ColorEngine.adapt(ColorEngine.xyz(c), ColorEngine.D65, ColorEngine.C), ColorEngine.C)
        near(c, ColorEngine.fromXyz(ColorEngine.adapt(ColorEngine.fromLab(labC, ColorEngine.C), ColorEngine.C, ColorEngine.D65)), 1e-5)
    }

    /** Pairs from Sharma, Wu & Dalal (2005), "The CIEDE2000 colour-difference formula", table 1. */
    @Test fun ciede2000MatchesPublishedPairs() {
        // Each row holds L, a, b of the first colour, L, a, b of the second, then the expected
        // distance.
        val pairs = listOf(
            doubleArrayOf(50.0, 2.6772, -79.7751, 50.0, 0.0, -82.7485, 2.0425),
            doubleArrayOf(50.0, 0.0, 0.0, 50.0, -1.0, 2.0, 2.3669),
            doubleArrayOf(50.0, 2.49, -0.001, 50.0, -2.49, 0.0009, 7.1792),
            doubleArrayOf(50.0, 2.49, -0.001, 50.0, -2.49, 0.0011, 7.2195),
            doubleArrayOf(50.0, -0.001, 2.49, 50.0, 0.0009, -2.49, 4.8045),
            doubleArrayOf(50.0, -0.001, 2.49, 50.0, 0.0011, -2.49, 4.7461),
            doubleArrayOf(50.0, 2.5, 0.0, 73.0, 25.0, -18.0, 27.1492),
            doubleArrayOf(50.0, 2.5, 0.0, 61.0, -5.0, 29.0, 22.8977),
            doubleArrayOf(60.2574, -34.0099, 36.2677, 60.4626, -34.1751, 39.4387, 1.2644),
            doubleArrayOf(2.0776, 0.0795, -1.135, 0.9033, -0.0636, -0.5514, 0.9082),
        )
        // Each pair is checked in both orders because the distance must be symmetric; the joined
        // row is the failure message.
        for (p in pairs) {
            val a = Vec3(p[0], p[1], p[2]); val b = Vec3(p[3], p[4], p[5])
            assertEquals(p.joinToString(), p[6], ColorEngine.delta2000(a, b), 1e-4)
            assertEquals(p[6], ColorEngine.delta2000(b, a), 1e-4)
        }
    }

    @Test fun colourInputsParseEachModeWithinBounds() {
        near(Rgb(.2, .4, .6), ColorInputs.parse("RGB", listOf("51", "102", "153"))!!)
        // A decimal comma is accepted: 66,6666666667 is read as a saturation of about 66.67 %.
        near(Rgb(.2, .4, .6), ColorInputs.parse("HSV", listOf("210", "66,6666666667", "60"))!!, 1e-9)
        near(Rgb(1.0, 0.0, 0.0), ColorInputs.parse("CMYK", listOf("0", "100", "100", "0"))!!)
        near(Rgb(0.0, 0.0, 0.0), ColorInputs.parse("CMYK", listOf("0", "0", "0", "100"))!!)
        // C 0 with M and Y at 50 gives 1, .5, .5, and the 50 % key then halves each channel to .5,
        // .25, .25.
        near(Rgb(.5, .25, .25), ColorInputs.parse("CMYK", listOf("0", "50", "50", "50"))!!)
        near(Rgb(1.0, 0.0, 0.0), ColorInputs.parse("HSV", listOf("360", "100", "100"))!!)
        // Each of these entries must give null: out-of-range values, letters, blanks, NaN, the
        // wrong number of fields and an unknown mode.
        for ((mode, fields) in listOf(
            "RGB" to listOf("256", "0", "0"), "RGB" to listOf("-1", "0", "0"), "HSV" to listOf("361", "0", "0"), "HSV" to listOf("0", "101", "0"),
            "CMYK" to listOf("0", "0", "0", "100.5"), "RGB" to listOf("a", "0", "0"), "RGB" to listOf("", "0", "0"), "RGB" to listOf("NaN", "0", "0"),
            "RGB" to listOf("0", "0", "0", "0"), "CMYK" to listOf("0", "0", "0"), "HEX" to listOf("0", "0", "0"),
        )) assertNull("$mode $fields", ColorInputs.parse(mode, fields))
        // Black must come out as pure key 1 with C, M and Y at zero.
        assertEquals(listOf(0.0, 0.0, 0.0, 1.0), ColorInputs.cmyk(Rgb(0.0, 0.0, 0.0)))
        // For .2, .4, .6: K = 1 − .6 = .4, C = (1 − .2 − .4)/.6 = 2/3, M = (1 − .4 − .4)/.6 = 1/3,
        // and Y = 0.
        ColorInputs.cmyk(Rgb(.2, .4, .6)).zip(listOf(2 / 3.0, 1 / 3.0, 0.0, .4)).forEach { (a, e) -> assertEquals(e, a, 1e-9) }
    }

    @Test fun rgbParsesHexRoundsAndPacksArgb() {
        val c = Rgb(.2, .4, .6)
        // A three-digit hex doubles each digit, surrounding spaces and a missing # are accepted,
        // and letter case does not matter.
        assertEquals(c, Rgb.parse("#369")); assertEquals(c, Rgb.parse(" 336699 ")); assertEquals(Rgb.parse("#ABCDEF"), Rgb.parse("abcdef"))
        for (bad in listOf("", "#", "#12345", "#1234567", "#GGGGGG", "#12 456")) assertNull(bad, Rgb.parse(bad))
        // hex clamps out-of-range channels and rounds 127.5 (.5 × 255) up to 0x80.
        assertEquals("#336699", c.hex()); assertEquals("#808080", Rgb(.5, .5, .5).hex()); assertEquals("#00FF00", Rgb(-.2, 1.3, 0.0).hex())
        assertEquals(0xFFFF0000.toInt(), Rgb(1.0, 0.0, 0.0).argb()); assertEquals(0xFF336699.toInt(), c.argb()); assertEquals(0xFF00FF00.toInt(), Rgb(-.2, 1.3, 0.0).argb())
        // fromInt ignores the alpha byte, so a half-transparent int still equals the plain colour.
        assertEquals(c, Rgb.fromInt(0x80336699.toInt()))
    }
}
