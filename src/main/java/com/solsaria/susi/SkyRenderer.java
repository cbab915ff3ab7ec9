/*
 * Draws the night sky, the impact sequence, the player with its fishing tackle, the characters and
 * short-lived particle effects, all through AppTHQsusu helpers. Most methods reseed AppTHQsusu's
 * seeded generator first, with a fixed, per-particle or per-kind seed, so the random values repeat
 * on every frame and only time or age moves things. Data passes between methods through shared
 * static fields. drawImpactFx writes shakeX and shakeY, which drawPlayer adds in phase 62.
 * drawTackle, which drawPlayer calls, stores rodTipX, and drawSplashDrops reads it. nextFlashTime
 * paces the shooting stars.
 */
package com.solsaria.susi;

import gfx.render.core.Canvas;

/**
 * Sky, background and effect renderers for the scene and its characters.
 */
public class SkyRenderer {

/**
 * Draws 14 stars over a vertical gradient blended from topColor to bottomColor, plus an occasional
 * shooting star and a sweep-and-burst sequence that lights the star at AppTHQsusu.starProgress. A
 * startTime of 0 leaves that star unlit and -1 shows it lit with no sequence. A positive startTime
 * is a start timestamp: the sweep runs for the first 3000 time units and the burst from 3000 to
 * 5000. colorB scales star brightness; above 512, and with twinkle set, it also enables glints and
 * glow tint.
 */
static final void drawNightSky(int topColor, int bottomColor, int colorB, int startTime, boolean twinkle) {
        Canvas canvas = AppTHQsusu.canvas;
        // The fixed seed gives every call the same star positions, glint phases and spark angles,
        // so the sky does not jump between frames. This holds only while the nextSeeded calls keep
        // their order.
        AppTHQsusu.setSeed(89826151);
        int flashX = -1;
        int flashY = -1;
        if (startTime > 0) {
            // Turns a start timestamp into elapsed time; 0 and -1 pass through unchanged and act
            // as the flags above.
            startTime = AppTHQsusu.currentTime() - startTime;
        }
        int halfWidth = LayoutBounds.rect1W >> 1;
        // The sweep band's left edge crosses twice the screen width in 3000 units, starting half a
        // band left of zero. For example, at startTime 1500 it sits at screenWidth - halfWidth.
        int sweepX = (Metrics.screenWidth * startTime << 1) / 3000 - halfWidth;
        // This is negative until nextFlashTime is reached; since nextFlashTime starts at 0, the
        // first trail begins at once.
        int sinceFlash = AppTHQsusu.currentTime() - nextFlashTime;
        // Shooting star trail
        if (sinceFlash > 0) {
            // The trail is clipped to the top rect1H pixels and is retired once its head has
            // travelled 30 pixels past that.
            int trailLimit = LayoutBounds.rect1H + 30;
            AppTHQsusu.clipScreen(0, 0, Metrics.screenWidth, trailLimit - 30);
            int travel = sinceFlash >> 2;
            // The start x comes from nextFlashTime, so each shooting star begins somewhere between
            // half a screen left of zero and 1.5 screens right. It then moves one pixel right for
            // each pixel it falls.
            int headX = (-Metrics.screenWidth >> 1) + nextFlashTime * 3 % (Metrics.screenWidth << 1) + (sinceFlash >> 2);
            // fade falls linearly from 200 at the top to 0 when travel reaches trailLimit.
            int fade = 200 - travel * 200 / trailLimit;
            for (int segment = 0; segment < 30; segment++) {
                int offset = segment * 2;
                // Each segment takes the sky colour at its own height and is whitened by a weight
                // that shrinks toward the tail. With fade 200, segment 0 gets (200<<10)/30*30>>10
                // = 199 and segment 15 gets 99.
                AppTHQsusu.setColor(canvas, AppTHQsusu.blendColor(AppTHQsusu.blendColor(topColor, bottomColor, (travel - offset) * 255 / (trailLimit - 30)), 16777215, (fade << 10) / 30 * (30 - segment) >> 10));
                AppTHQsusu.fillRect(canvas, headX - offset, travel - offset, 2, 2);
            }
            AppTHQsusu.resetClip();
            // Once the head passes trailLimit, the next star is scheduled 2000 plus random(4000)
            // units from now; until then the trail keeps redrawing.
            if (sinceFlash >> 2 > trailLimit) {
                nextFlashTime = AppTHQsusu.currentTime() + 2000 + AppTHQsusu.random(4000);
            }
        }
        for (int star = 0; star < 14; star++) {
            // The stars sit in 14 columns spaced evenly at fifteenths of the width, each moved
            // sideways by nextSeeded(48) - 24.
            int x = Metrics.screenWidth * (star + 1) / 15 + AppTHQsusu.nextSeeded(48) - 24;
            // The vertical value is folded into rect1H, then mapped into a band that starts an
            // eighth of rect1H down and spans five eighths of it.
            int y = AppTHQsusu.nextSeeded(512) % LayoutBounds.rect1H * 5 / 8 + (LayoutBounds.rect1H >> 3);
            // The base colour is the sky gradient at the star's height, so dim stars fade into the
            // background.
            int color = AppTHQsusu.blendColor(topColor, bottomColor, y * 255 / LayoutBounds.rect1H);
            // Drawn for every star, lit or not, so that the stars after it keep their places.
            int glintPhase = AppTHQsusu.nextSeeded(140);
            // Stars before starProgress are always lit. The star at starProgress is lit only after
            // its sweep (startTime >= 3000) or when startTime is -1. Later stars are drawn as
            // faint dots.
            if (star <= AppTHQsusu.starProgress && (star != AppTHQsusu.starProgress || startTime == -1 || startTime >= 3000)) {
                // This is a triangle wave: (time + star*500) >> 4 cycles over 128 and is folded
                // into 0..64. The per-star offset of 500 makes the stars pulse out of step;
                // without twinkle, pulse stays 0.
                int pulse = twinkle ? (AppTHQsusu.currentTime() + star * 500 >> 4) % 128 : 0;
                if (pulse > 64) {
                    pulse = 128 - pulse;
                }
                // Remembers where the current star is, for the burst drawn after the loop.
                if (star == AppTHQsusu.starProgress) {
                    flashY = y;
                    flashX = x;
                }
                if (y > 0) {
                    int glow;
                    if (twinkle && startTime > 0 && startTime < 3000) {
                        // Gives the star's position inside the moving band, with the band slanted
                        // by up to an eighth of its width from top to bottom. glow is non-zero
                        // only for stars inside the band.
                        int offset = x - sweepX + (halfWidth >> 3) * y / LayoutBounds.rect1H;
                        glow = offset > 0 && offset < halfWidth ? AppTHQsusu.polarY(offset * 256 / halfWidth, 255) : 0;
                    } else if (twinkle && colorB > 512) {
                        // Each star glints for 10 ticks out of every 150, starting at its own
                        // seeded glintPhase.
                        int phase = AppTHQsusu.tick % 150;
                        glow = phase > glintPhase && phase < glintPhase + 10 ? AppTHQsusu.polarY((phase - glintPhase) * 256 / 10, 255) : 0;
                    } else {
                        glow = 0;
                    }
                    int spread;
                    if (glow > 0) {
                        // The | 1 makes the size odd; full glow 255 gives 12 | 1 = 13. drawGlow
                        // runs only above 3, and the colour it returns replaces the base colour
                        // for the cross below.
                        int size = glow * 12 / 255 | 1;
                        color = size > 3 ? AppTHQsusu.drawGlow(canvas, x - 1, y - 1, size, 2, 16777215, color, (glow >> 1) * (colorB - 512) / 512) : color;
                        // spread is glow >> 6, from 0 to 3, and widens the star's cross while it
                        // glows.
                        spread = glow >> 6;
                    } else {
                        spread = 0;
                    }
                    // Three rings blend toward a light tint or white, with weights scaled by
                    // colorB/1024. At colorB 1024 and pulse 0 the weights are 60, 120 and 170.
                    int outerColor = AppTHQsusu.blendColor(color, 10075135, (pulse + 60) * colorB >> 10);
                    int innerColor = AppTHQsusu.blendColor(color, 10075135, (pulse + 120) * colorB >> 10);
                    int coreColor = AppTHQsusu.blendColor(color, 16777215, (pulse + 170) * colorB >> 10);
                    AppTHQsusu.setColor(canvas, outerColor);
                    // Each ring is a horizontal and a vertical bar crossing at (x, y - 1). The
                    // outer bars are spread + 5 long, the inner ones spread + 3, and the core is
                    // one pixel.
                    AppTHQsusu.fillRect(canvas, x - 2 - (spread >> 1), y - 1, spread + 5, 1);
                    AppTHQsusu.fillRect(canvas, x, y - 3 - (spread >> 1), 1, spread + 5);
                    AppTHQsusu.setColor(canvas, innerColor);
                    AppTHQsusu.fillRect(canvas, x - 1 - (spread >> 1), y - 1, spread + 3, 1);
                    AppTHQsusu.fillRect(canvas, x, y - 2 - (spread >> 1), 1, spread + 3);
                    AppTHQsusu.setColor(canvas, coreColor);
                    AppTHQsusu.fillRect(canvas, x, y - 1, 1, 1);
                }
            } else {
                // An unlit star is a 2 by 2 dot tinted by colorB / 16.
                AppTHQsusu.setColor(canvas, AppTHQsusu.blendColor(color, 10075135, colorB >> 4));
                AppTHQsusu.fillRect(canvas, x - (2 >> 1), y - (2 >> 1), 2, 2);
                AppTHQsusu.resetDrawState();
            }
        }
        // Burst of light when the current star lights up
        if (flashX > 0 && startTime >= 3000 && startTime < 5000) {
            // progress runs from 0 to 1024 across the 2000-unit window.
            int progress = (startTime - 3000) * 1024 / 2000;
            int color = AppTHQsusu.blendColor(topColor, bottomColor, ((LayoutBounds.rect1H >> 3) + flashY) * 255 / LayoutBounds.rect1H);
            if (progress > 0 && progress < 1025) {
                int rayAngle = (progress >> 2) + 20;
                int rayLength = AppTHQsusu.max(LayoutBounds.rect1H, LayoutBounds.rect1W) * 2;
                // Intensity rises to 255 at 300, falls to 0 at 600, rises to 255 again at 800 and
                // falls to 0 at 1024, giving a double pulse. For example, progress 450 gives
                // (600-450)*255/300 = 127.
                int intensity = progress < 300 ? progress * 255 / 300 : progress < 600 ? (600 - progress) * 255 / 300 : progress < 800 ? (progress - 600) * 255 / 200 : progress < 1024 ? (1024 - progress) * 255 / 224 : 0;
                // glowSize reaches at most 47, and the glow is skipped at 4 or below.
                int glowSize = intensity * 48 >> 8;
                if (glowSize > 4) {
                    color = AppTHQsusu.drawGlow(canvas, flashX, flashY, glowSize, 4, 16777215, color, intensity >> 1);
                }
                if (progress < 800) {
                    // alpha peaks at 200 at progress 400 and returns to 0 at 800; the ray fill
                    // uses half of it as the ARGB alpha byte.
                    int alpha = (progress > 400 ? 800 - progress : progress) >> 1;
                    AppTHQsusu.setArgbColor(canvas, alpha >> 1 << 24 | 0xffffff);
                    AppTHQsusu.beginTranslucent(canvas);
                    AppTHQsusu.setClip(canvas, 0, 0, LayoutBounds.rect1W, LayoutBounds.rect1H);
                    // Draws four translucent rays, 128 angle units apart, each alpha >> 3 units
                    // wide; rayAngle's start grows with progress, so the rays turn.
                    for (int ray = 4; ray > 0; ray--) {
                        rayAngle += 128;
                        AppTHQsusu.fillTriangle(canvas, flashX, flashY, AppTHQsusu.polarX(rayAngle, rayLength), AppTHQsusu.polarY(rayAngle, rayLength), AppTHQsusu.polarX((alpha >> 3) + rayAngle, rayLength), AppTHQsusu.polarY((alpha >> 3) + rayAngle, rayLength));
                    }
                    int sparkAngle = 30;
                    for (int spark = 3; spark > 0; spark--) {
                        // Spark angles depend on progress and on the seeded sequence carried on
                        // from the star loop. The sparks spread further as the burst goes on, yet
                        // stay the same between frames at a given progress.
                        sparkAngle += ((AppTHQsusu.nextSeeded(10) + 10) * progress >> 7) + 128;
                        AppTHQsusu.fillTriangle(canvas, flashX, flashY, AppTHQsusu.polarX(sparkAngle, rayLength), AppTHQsusu.polarY(sparkAngle, rayLength), AppTHQsusu.polarX((alpha >> 4) + sparkAngle, rayLength), AppTHQsusu.polarY((alpha >> 4) + sparkAngle, rayLength));
                    }
                    AppTHQsusu.endTranslucent(canvas);
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    // The cross at the star grows and brightens with alpha; the core weight alpha
                    // * 250 / 200 reaches 250 at the peak.
                    int spread = alpha >> 6;
                    int outerColor = AppTHQsusu.blendColor(color, 16777215, alpha * 120 / 200);
                    int innerColor = AppTHQsusu.blendColor(color, 16777215, alpha * 180 / 200);
                    int coreColor = AppTHQsusu.blendColor(color, 16777215, alpha * 250 / 200);
                    AppTHQsusu.setColor(canvas, outerColor);
                    AppTHQsusu.fillRect(canvas, flashX - 4 - (spread >> 1), flashY - 1, spread + 9, 1);
                    AppTHQsusu.fillRect(canvas, flashX, flashY - 5 - (spread >> 1), 1, spread + 9);
                    AppTHQsusu.setColor(canvas, innerColor);
                    AppTHQsusu.fillRect(canvas, flashX - 2 - (spread >> 1), flashY - 1, spread + 5, 1);
                    AppTHQsusu.fillRect(canvas, flashX, flashY - 3 - (spread >> 1), 1, spread + 5);
                    AppTHQsusu.setColor(canvas, coreColor);
                    AppTHQsusu.fillRect(canvas, flashX, flashY - 1, 1, 1);
                }
            }
        }
    }

/**
 * Holds the time at which the next shooting star starts; drawNightSky reads it and reschedules it.
 */
static int nextFlashTime = 0;

/**
 * Runs one phase of the impact sequence, with phase progress scaled to 0..1536. During the first
 * 1024 it shakes the view, spawns two bursts of dust and debris and flashes light rays. During the
 * last 512 it scrolls the scene down through descentOffset.
 */
static final void drawImpactFx(Canvas canvas) {
        // phaseDuration must be non-zero, since it is the divisor.
        int progress = AppTHQsusu.phaseElapsed() * 1536 / AppTHQsusu.phaseDuration();
        if (progress < 1024) {
            // Seeding with progress makes the shake noise repeat whenever the same progress value
            // is drawn again.
            AppTHQsusu.setSeed(672283 + progress);
            // The shake amplitude swells over the first half and then settles at 2.
            int amplitude = progress < 512 ? AppTHQsusu.polarY(progress / 2, 128) + 2 : 2;
            // Both offsets are reset on each call, so the values below are absolute and do not add
            // up across frames.
            AppTHQsusu.shakeX = 0;
            AppTHQsusu.shakeY = 0;
            // Vertical lift is zero up to 256, follows polarY plus twice scaleUnit between 256 and
            // 768, and is fixed at 8 * scaleUnit from 768 on. Subtracting it moves the view up.
            AppTHQsusu.shakeY -= progress > 256 && progress < 768 ? AppTHQsusu.polarY(progress - 768 >> 2, AppTHQsusu.scaleUnit << 1) + (AppTHQsusu.scaleUnit << 1) : progress <= 256 ? 0 : AppTHQsusu.scaleUnit << 3;
            // The jitter is a tick-driven wave plus seeded noise, scaled by 48/256.
            AppTHQsusu.shakeX += (AppTHQsusu.polarY(AppTHQsusu.tick << 5, amplitude) + AppTHQsusu.nextSeeded(amplitude)) * 48 / 256;
            AppTHQsusu.shakeY += (AppTHQsusu.polarY((AppTHQsusu.tick << 6) + 120, amplitude >> 1) + AppTHQsusu.nextSeeded(amplitude >> 1)) * 48 / 256;
            // impactStage counts bursts: 0 means none yet, 1 the first burst spawned, 2 the
            // second. Finding stage 2 this early in a phase means a new impact has begun, so the
            // count is reset.
            if (progress < 128 && AppTHQsusu.impactStage > 1) {
                AppTHQsusu.impactStage = 0;
            }
            // Each burst spawns once, at the world point under the screen centre 60 pixels above
            // groundY. The first comes within the first 128 units and the second after 350.
            if (progress < 128 && AppTHQsusu.impactStage < 1) {
                AppTHQsusu.spawnImpactDust(AppTHQsusu.toWorld(AppTHQsusu.viewOriginX(0) + (Metrics.screenWidth >> 1)), AppTHQsusu.toWorld(AppTHQsusu.groundY - 60 - AppTHQsusu.viewOffsetY));
                AppTHQsusu.spawnImpactDebris(AppTHQsusu.toWorld(AppTHQsusu.viewOriginX(0) + (Metrics.screenWidth >> 1)), AppTHQsusu.toWorld(AppTHQsusu.groundY - 60 - AppTHQsusu.viewOffsetY));
                AppTHQsusu.impactStage = 1;
            } else if (progress > 350 & AppTHQsusu.impactStage < 2) {
                AppTHQsusu.spawnImpactDust(AppTHQsusu.toWorld(AppTHQsusu.viewOriginX(0) + (Metrics.screenWidth >> 1)), AppTHQsusu.toWorld(AppTHQsusu.groundY - 60 - AppTHQsusu.viewOffsetY));
                AppTHQsusu.spawnImpactDebris(AppTHQsusu.toWorld(AppTHQsusu.viewOriginX(0) + (Metrics.screenWidth >> 1)), AppTHQsusu.toWorld(AppTHQsusu.groundY - 60 - AppTHQsusu.viewOffsetY));
                AppTHQsusu.impactStage = 2;
            }
            // Light rays fading in and out
            if (progress > 800 && progress < 900) {
                AppTHQsusu.setSeed(10755045);
                // The ray alpha rises from 0 at 800 to 200 at 850 and falls back to 0 by 900.
                AppTHQsusu.setArgbColor(canvas, (progress < 850 ? (progress - 800) * 4 : (900 - progress) * 4) << 24 | 0xffffff);
                // Seven rays are laid out left to right, starting one screen width left of zero,
                // each with a random width and gap. The fixed seed keeps this layout the same on
                // every frame.
                int rayX = -Metrics.screenWidth;
                for (int ray = 7; ray > 0; ray--) {
                    int leftX = rayX + (Metrics.screenWidth / 14 + AppTHQsusu.nextSeeded(Metrics.screenWidth / 5));
                    rayX = leftX + (Metrics.screenWidth / 14 + AppTHQsusu.nextSeeded(Metrics.screenWidth / 5));
                    // The tips gather near the top centre, above the screen, with each left edge
                    // scaled down by 8. The bases slide left by up to 160 pixels as progress goes
                    // from 800 to 900.
                    int tipX = (leftX >> 3) + (Metrics.screenWidth >> 1);
                    int baseLeft = leftX + ((Metrics.screenWidth >> 1) - (progress - 800) * 48 / 30);
                    int baseRight = rayX + ((Metrics.screenWidth >> 1) - (progress - 800) * 48 / 30);
                    AppTHQsusu.fillTriangle(canvas, tipX, -Metrics.screenHeight, baseLeft, Metrics.screenHeight, baseRight, Metrics.screenHeight);
                }
            }
        } else {
            // descentOffset grows by one screen height for every 128 progress units, converted to
            // world units. For example, progress 1088 gives half a screen.
            AppTHQsusu.descentOffset = AppTHQsusu.toWorld(Metrics.screenHeight * (progress - 1024) / 128);
        }
    }

/**
 * Draws the player for entity index at screen x startX, with the tackle behind it and a splash
 * when a raised pose begins. In poses 8 and 9 the sprite is split at the line groundY - 52: its
 * frame is drawn above the line and frame + 8 below it. Every exit restores the canvas state saved
 * at the start.
 */
static final void drawPlayer(Canvas canvas, int index, int startX) {
        int x = startX;
        int y = AppTHQsusu.toScreen(AppTHQsusu.entityY[index]) + AppTHQsusu.viewOffsetY;
        // Frames for facing left start 17 places after those for facing right.
        int frame = (AppTHQsusu.facingSign < 0 ? 17 : 0) + AppTHQsusu.poseFrame;
        boolean raised = AppTHQsusu.poseState == 7 || AppTHQsusu.poseState == 12;
        boolean clipped = AppTHQsusu.poseState == 8 || AppTHQsusu.poseState == 9;
        // splashDone is re-armed whenever the pose is off frame 0. So the splash and rumble fire
        // once each time a raised pose returns to frame 0 with poseTimer at 0.
        if (AppTHQsusu.poseFrame != 0) {
            AppTHQsusu.splashDone = false;
        }
        if (raised && AppTHQsusu.poseTimer == 0 && !AppTHQsusu.splashDone) {
            AppTHQsusu.spawnSplash(AppTHQsusu.entityX[index], y - 50);
            AppTHQsusu.startRumble(10, 50);
            AppTHQsusu.splashDone = true;
        }
        AppTHQsusu.saveState(canvas);
        if (clipped) {
            AppTHQsusu.setClip(canvas, 0, 0, Metrics.screenWidth, AppTHQsusu.groundY - 52);
        }
        // Phase 62 applies the shake computed by drawImpactFx.
        if (AppTHQsusu.currentPhase() == 62) {
            x = AppTHQsusu.shakeX + x;
            y += AppTHQsusu.shakeY;
        } else if (AppTHQsusu.currentPhase() == 61) {
            // In phase 61 the player is hidden for the first half. It is then offset upward by
            // ease(...) until two thirds of the phase have passed, and drawn at rest after that.
            int riseEnd = AppTHQsusu.phaseDuration() - AppTHQsusu.phaseDuration() / 3;
            if (AppTHQsusu.phaseTime() < AppTHQsusu.phaseDuration() >> 1) {
                // The saved state has to be restored before this early return.
                AppTHQsusu.restoreState(canvas);
                return;
            }
            if (AppTHQsusu.phaseTime() < riseEnd) {
                y -= AppTHQsusu.ease(0, Metrics.screenHeight, riseEnd - AppTHQsusu.phaseTime(), AppTHQsusu.phaseTime() >> 2);
            }
        }
        // The tackle is drawn before the sprite, so the sprite overlaps it.
        if (AppTHQsusu.toolVisible) {
            drawTackle(canvas, x, y);
        }
        // Raised poses use sprite 60, shifted 10 pixels left. Pose 10 and the clipped poses use
        // 61, and all other poses use 59.
        int shiftX = raised ? -10 : 0;
        int sprite = raised ? 60 : 59;
        if (clipped) {
            sprite = 61;
        }
        if (AppTHQsusu.poseState == 10) {
            sprite = 61;
        }
        if (sprite == 59 && !clipped) {
            // Sprite 59 also gets frame 34, drawn first at y rather than centred on it.
            AppTHQsusu.drawSpriteFrame(canvas, sprite, x + shiftX, y + 0, 34);
        }
        AppTHQsusu.drawSpriteFrame(canvas, sprite, x + shiftX, y - (AppTHQsusu.spriteHeight(sprite) >> 1) + 0, frame);
        AppTHQsusu.restoreState(canvas);
        if (clipped) {
            // This second pass covers the clipped poses, drawing the part below the line with
            // frame + 8.
            AppTHQsusu.setClip(canvas, 0, AppTHQsusu.groundY - 52, Metrics.screenWidth, Metrics.screenHeight);
            AppTHQsusu.drawSpriteFrame(canvas, sprite, x + shiftX, y - (AppTHQsusu.spriteHeight(sprite) >> 1) + 0, frame + 8);
            AppTHQsusu.restoreState(canvas);
        }
    }

/**
 * Draws 96 grains bursting from originX at the line groundY - 52. The seed fixes each grain's
 * colour, angle, speed and lifetime, so only age moves them. Every nextSeeded call runs on each
 * pass, whichever branch is taken, so later grains keep their values.
 */
static void drawImpactGrains(Canvas canvas, int seed, int age, int originX, int reserved) {
        AppTHQsusu.setSeed(seed);
        // spread = (polarY(age >> 3, 1024) + age) >> 1, the same formula the other particle draws
        // use. It scales radii in 1024ths.
        int spread = AppTHQsusu.polarY(age >> 3, 1024) + age >> 1;
        AppTHQsusu.setColor(canvas, 16777215);
        int baseY = AppTHQsusu.groundY - 52;
        for (int star = 0; star < 96; star++) {
            AppTHQsusu.setColor(canvas, AppTHQsusu.blendColor(11391185, 7256521, AppTHQsusu.nextSeeded(256)));
            // Adding 304 to nextSeeded(160) limits the grains to a narrow fan of directions.
            int angle = AppTHQsusu.nextSeeded(160) + 256 + 48;
            int radius = (AppTHQsusu.nextSeeded(144) + 96) * spread >> 10;
            // Horizontal reach is four times the vertical one (radius << 1 against radius >> 1),
            // plus up to 48 pixels of seeded scatter.
            int offsetX = AppTHQsusu.polarX(angle, radius << 1) + (AppTHQsusu.nextSeeded(96) - 48);
            // The polarY(age >> 2, ...) term adds a seeded bob, and spread * 48 >> 10 sinks the
            // whole cloud by up to 48 as it spreads.
            int offsetY = AppTHQsusu.polarY(angle, radius >> 1) - AppTHQsusu.polarY(age >> 2, AppTHQsusu.nextSeeded(144) + 48) + (spread * 48 >> 10);
            // Each grain is drawn full size until fadeStart, which is 400 plus nextSeeded(600). It
            // is then a single pixel until fadeEnd and is not drawn after that.
            int fadeStart = AppTHQsusu.nextSeeded(600) + 400;
            int fadeEnd = AppTHQsusu.nextSeeded(400) + fadeStart;
            if (age < fadeStart) {
                // Bits of angle make each grain 1 or 2 pixels wide and tall.
                AppTHQsusu.fillRect(canvas, offsetX + originX, offsetY + baseY, (angle >> 2 & 1) + 1, (angle >> 4 & 1) + 1);
            } else if (age < fadeEnd) {
                AppTHQsusu.fillRect(canvas, originX + offsetX, offsetY + baseY, 1, 1);
            }
        }
    }

/**
 * Draws the rod, line, bobber, marker and catch message relative to the player at (x, y), and
 * eases the bobber toward a target each frame. It also stores the rod tip's x in rodTipX, which
 * drawSplashDrops reads.
 */
static final void drawTackle(Canvas canvas, int x, int y) {
        int rodX = x - 81 - 48;
        AppTHQsusu.drawSprite(canvas, 71, rodX, y);
        AppTHQsusu.setColor(canvas, 8947848);
        int tipX = rodX - 48;
        int tipY = y - 105;
        AppTHQsusu.rodTipX = tipX;
        // In castState 2 and 3 the target sways around the tip's x and sinks below the water line
        // by castDepth * 36 / 1024. In other states it hangs rodBend + 18 below the tip.
        if (AppTHQsusu.castState <= 3 && AppTHQsusu.castState >= 2) {
            AppTHQsusu.targetX = AppTHQsusu.polarY(AppTHQsusu.tick * 12 % 512, 6) + tipX;
            AppTHQsusu.targetY = (AppTHQsusu.castDepth * 36 >> 10) + (AppTHQsusu.groundY - 52 - 12);
        } else {
            AppTHQsusu.targetX = tipX;
            AppTHQsusu.targetY = AppTHQsusu.rodBend + tipY + 18;
        }
        // Ease the bobber a third of the way towards its target each frame
        int stepX = (AppTHQsusu.bobberX - AppTHQsusu.targetX) / 3;
        int stepY = (AppTHQsusu.bobberY - AppTHQsusu.targetY) / 3;
        AppTHQsusu.bobberX -= stepX;
        AppTHQsusu.bobberY -= stepY;
        // Integer division gives a step of 0 for gaps under 3 pixels, which would leave the bobber
        // short of its target; snapping closes that gap.
        if (AppTHQsusu.abs(stepX) < 1) {
            AppTHQsusu.bobberX = AppTHQsusu.targetX;
        }
        if (AppTHQsusu.abs(stepY) < 1) {
            AppTHQsusu.bobberY = AppTHQsusu.targetY;
        }
        // A catchFrame of -1 means there is no catch sprite to draw.
        if (AppTHQsusu.catchFrame != -1) {
            AppTHQsusu.drawSpriteFrame(canvas, 72, AppTHQsusu.bobberX, AppTHQsusu.bobberY + 18 + 137 - 15, AppTHQsusu.catchFrame);
        }
        AppTHQsusu.drawLine(canvas, tipX, tipY, AppTHQsusu.bobberX, AppTHQsusu.bobberY - 18);
        AppTHQsusu.drawLine(canvas, tipX + 1, tipY, AppTHQsusu.bobberX + 1, AppTHQsusu.bobberY - 18);
        if (AppTHQsusu.castState <= 3 && AppTHQsusu.castState >= 2) {
            // While castDepth is under 500, a ripple spawns every eighth tick. It is offset from
            // the cast entity by the target's screen distance from x, mirrored by facingSign.
            if (AppTHQsusu.castDepth < 500 && (AppTHQsusu.tick & 7) == 0) {
                AppTHQsusu.spawnRipple(AppTHQsusu.entityX[AppTHQsusu.castEntity] + AppTHQsusu.toWorld(x - AppTHQsusu.targetX) * AppTHQsusu.facingSign);
            }
            AppTHQsusu.drawLine(canvas, AppTHQsusu.bobberX, AppTHQsusu.bobberY + 18, tipX, AppTHQsusu.scaleUnit);
            AppTHQsusu.drawLine(canvas, AppTHQsusu.bobberX + 1, AppTHQsusu.bobberY + 18, tipX + 1, AppTHQsusu.scaleUnit);
            AppTHQsusu.drawSprite(canvas, 73, AppTHQsusu.bobberX, AppTHQsusu.bobberY);
        } else {
            AppTHQsusu.drawSprite(canvas, 73, AppTHQsusu.bobberX, AppTHQsusu.bobberY);
        }
        // Draws the marker at markerX relative to viewOriginX(0), on the line groundY - 52.
        AppTHQsusu.drawSprite(canvas, 76, AppTHQsusu.markerX - AppTHQsusu.viewOriginX(0) - 1, AppTHQsusu.groundY - 52);
        // castState 7 shows the result. A positive catchResult shows text 349 and a second line,
        // text 353, with the count inserted at its start. -1 shows 351, -2 shows 350 and any other
        // value 352, followed by text resultTextId unless that is -1.
        if (AppTHQsusu.castState == 7) {
            String text;
            if (AppTHQsusu.catchResult > 0) {
                text = AppTHQsusu.getText(349);
            } else {
                text = AppTHQsusu.catchResult == -1 ? AppTHQsusu.getText(351) : AppTHQsusu.catchResult == -2 ? AppTHQsusu.getText(350) : AppTHQsusu.getText(352);
            }
            AppTHQsusu.drawTextBox(canvas, 0, 0, Metrics.screenWidth, LayoutBounds.rect1H, text, 4, 4, 3, true);
            // The second line sits 24 pixels below the centre plus half the wrapped text's height,
            // so it falls under the boxed text.
            int textY = (LayoutBounds.rect1H >> 1) + 24 + (AppTHQsusu.measureTextBox(Metrics.screenWidth, LayoutBounds.rect1H, text, 4, 4) >> 1);
            if (AppTHQsusu.catchResult > 0) {
                AppTHQsusu.setText(AppTHQsusu.getText(353));
                AppTHQsusu.insertText(AppTHQsusu.textBuffer, 0, String.valueOf(AppTHQsusu.catchResult));
                AppTHQsusu.drawTextLine(canvas, AppTHQsusu.textBuffer.toString(), 2, 0, textY, Metrics.screenWidth);
            } else if (AppTHQsusu.resultTextId != -1) {
                AppTHQsusu.drawTextLine(canvas, AppTHQsusu.getText(AppTHQsusu.resultTextId), 2, 0, textY, Metrics.screenWidth);
            }
        }
    }

/**
 * Draws three stacked translucent ellipses centred on x at the line groundY - 52. At spread 1024
 * they are 192, 288 and 384 wide, and each height is 100/256 of its width. The alpha byte is (1024
 * - age) >> 2, so age 512 gives 128.
 */
static void drawImpactCloud(Canvas canvas, int seed, int age, int x, int reserved) {
        AppTHQsusu.setSeed(seed);
        int baseY = AppTHQsusu.groundY - 52;
        int spread = AppTHQsusu.polarY(age >> 3, 1024) + age >> 1;
        // The colour moves toward the second tint by age >> 2.
        AppTHQsusu.setArgbColor(canvas, AppTHQsusu.blendColor(7256521, 4090742, age >> 2) | 1024 - age >> 2 << 24);
        int size = 192;
        for (int puff = 0; puff < 3; puff++) {
            int width = size * spread >> 10;
            int height = width * 100 >> 8;
            AppTHQsusu.fillEllipse(canvas, x - (width >> 1), baseY - (height >> 1), width, height);
            size += 96;
        }
    }

/**
 * Draws a character from layered sprites, or as its whirl effect in phase 61, and adds its label.
 * Outside phase 61 each on-screen character is drawn; in phase 61 only the selected one is. When
 * overrideSprite is set, it replaces body sprite 63 and the layered parts are skipped.
 */
static final void drawCharacter(Canvas canvas, int index, int startX) {
        int x = startX;
        int y = AppTHQsusu.toScreen(AppTHQsusu.entityY[index]) + AppTHQsusu.viewOffsetY;
        int kind = AppTHQsusu.entityKind[index];
        int facing = AppTHQsusu.entityFacing[index];
        int flip = 0;
        if (facing == 1) {
            flip = 1;
        }
        boolean overridden = AppTHQsusu.overrideSprite >= 0;
        boolean flagged = AppTHQsusu.groupFlagged[AppTHQsusu.entityGroup[index]];
        boolean whirl = AppTHQsusu.currentPhase() == 61;
        if (!whirl || AppTHQsusu.selectedEntity == index) {
            // Pose frame 0 is standing, 1 is the whirl and 2 is used when the entity's group is
            // flagged.
            int pose = whirl ? 1 : 0;
            if (flagged) {
                pose = 2;
            }
            // bob sways the body with bobTick, through polarY with radius 6.
            int bob = AppTHQsusu.polarY((AppTHQsusu.bobTick << 4) % 512, 6);
            // Seeding by kind gives each kind the same three part variants on every frame; the
            // three calls must keep their order.
            AppTHQsusu.setSeed((kind + 1) * 65);
            int topVariant = AppTHQsusu.nextSeeded(9);
            int baseVariant = AppTHQsusu.nextSeeded(9);
            int midVariant = AppTHQsusu.nextSeeded(9);
            int sprite = overridden ? AppTHQsusu.overrideSprite : 63;
            int frames = AppTHQsusu.spriteFrames(sprite);
            int halfWidth = AppTHQsusu.spriteHalfWidth(sprite);
            int height = AppTHQsusu.spriteHeight(sprite);
            if (whirl) {
                // In the whirl the character jumps by random(6) - 3 on both axes each frame.
                int jitterX = AppTHQsusu.random(6) - 3;
                int jitterY = AppTHQsusu.random(6) - 3;
                x += jitterX;
                y += jitterY;
            }
            // Skips a character whose sprite lies wholly off screen horizontally.
            if (x + halfWidth > 0 && x - halfWidth < Metrics.screenWidth) {
                if (AppTHQsusu.selectedEntity == index && !whirl) {
                    AppTHQsusu.applyHighlight(AppTHQsusu.highlightLevel());
                }
                // facingShift moves the whirl centre 12 pixels per unit of facing.
                int facingShift = facing * 12;
                int drawX;
                if (whirl) {
                    int centerX = x + facingShift;
                    // The stripe colour fades from white to grey as phaseTime goes from 1024 to
                    // about 2044, and stays grey after 2048.
                    int stripeColor = AppTHQsusu.phaseTime() < 2048 ? AppTHQsusu.blendColor(16777215, 13421772, AppTHQsusu.max(AppTHQsusu.phaseTime() - 1024 >> 2, 0)) : 13421772;
                    int columnBottom = y - height + 0 + 68;
                    int waveTime = AppTHQsusu.phaseElapsed() >> 3;
                    // Dust thrown up when the whirl starts
                    if (AppTHQsusu.phaseElapsed() < 1024) {
                        // dustAge runs from 256 up to about 938 over the first 1024 units of the
                        // phase, and the grains shrink as it grows. At the start their size is
                        // (1024 - 256) * 48 >> 12 = 9.
                        int dustAge = AppTHQsusu.phaseElapsed() * 2 / 3 + 256;
                        int dustSpread = AppTHQsusu.polarY(dustAge >> 3, 1024) + dustAge >> 1;
                        AppTHQsusu.setSeed(1000);
                        AppTHQsusu.setColor(canvas, 16777215);
                        for (int grain = 0; grain < 20; grain++) {
                            int angle = AppTHQsusu.nextSeeded(160) + 256 + 48;
                            int radius = (AppTHQsusu.nextSeeded(96) + 96) * dustSpread >> 10;
                            int dustX = AppTHQsusu.polarX(angle, radius << 1);
                            int dustY = AppTHQsusu.polarY(angle, radius << 1) - AppTHQsusu.polarY(dustAge >> 2, AppTHQsusu.nextSeeded(96));
                            int size = (1024 - dustAge) * 48 >> 12;
                            AppTHQsusu.fillRect(canvas, dustX + x - (size >> 1), dustY + columnBottom - (size >> 1), size, size);
                        }
                    }
                    // Whirl column, drawn in horizontal stripes from the bottom up
                    int stripe = AppTHQsusu.stripeHeight;
                    // turnStep spreads 32768 over the number of stripes, so turn >> 8 climbs from
                    // 0 to about 128 from the bottom of the column to its top.
                    int turnStep = 32768 / (columnBottom / stripe + 1);
                    int rowY = columnBottom;
                    int row = 0;
                    int turn = 0;
                    while (rowY > 0) {
                        rowY -= stripe;
                        if (rowY < Metrics.screenHeight) {
                            // The width follows polarY of the turn and grows with the height above
                            // columnBottom relative to the screen height.
                            int width = AppTHQsusu.polarY(turn >> 8, 255) * 5 * (columnBottom - rowY) / Metrics.screenHeight;
                            // The wave phase falls with the row and rises with time, so each
                            // stripe's edges sway on their own and the sway travels up the column.
                            int leftWave = (-row << 1) + waveTime << 1;
                            int leftOffset = AppTHQsusu.wave(leftWave, 1, 5) + AppTHQsusu.wave(leftWave, 2, 4);
                            int rightWave = (-row << 1) + waveTime + 2000 << 1;
                            int rightOffset = AppTHQsusu.wave(rightWave, 1, 5) + AppTHQsusu.wave(rightWave, 2, 4);
                            int rowLeft = centerX - ((leftOffset * width >> 8) * 56 >> 8) - 32 - (width * 48 >> 9);
                            AppTHQsusu.setColor(canvas, 16777215);
                            // The base stripe reaches 32 pixels plus width * 48 / 512 to each side
                            // of centreX, with each side's wave offset added.
                            AppTHQsusu.fillRect(canvas, rowLeft, rowY, ((rightOffset * width >> 8) * 56 >> 8) + centerX + 32 + (width * 48 >> 9) - rowLeft, stripe);
                            AppTHQsusu.setColor(canvas, 16777215);
                            int band = width + 255 >> 1;
                            // Two white bands are drawn, then two tinted ones. leftWave and
                            // rightWave keep advancing through all four, so each band sways out of
                            // step with the others.
                            for (int layer = 0; layer < 2; layer++) {
                                leftWave += 4500;
                                rightWave += 3000;
                                int leftSwing = AppTHQsusu.wave(leftWave, 1, 5) + AppTHQsusu.wave(leftWave, 2, 4);
                                int rightSwing = AppTHQsusu.wave(rightWave, 1, 5) + AppTHQsusu.wave(rightWave, 2, 4);
                                int bandLeft = centerX - (leftSwing * 48 * band >> 17) + ((AppTHQsusu.wave(leftWave + 1000, 0, 7) - 127) * band * 56 >> 14);
                                AppTHQsusu.fillRect(canvas, bandLeft, rowY, (rightSwing * 48 * band >> 17) + centerX + ((AppTHQsusu.wave(leftWave + 1000, 0, 7) - 127) * band * 56 >> 14) - bandLeft, stripe);
                            }
                            AppTHQsusu.setColor(canvas, stripeColor);
                            for (int layer = 0; layer < 2; layer++) {
                                leftWave += 4500;
                                rightWave += 3000;
                                int leftSwing = AppTHQsusu.wave(leftWave, 1, 5) + AppTHQsusu.wave(leftWave, 2, 4);
                                int rightSwing = AppTHQsusu.wave(rightWave, 1, 5) + AppTHQsusu.wave(rightWave, 2, 4);
                                int bandLeft = centerX - (leftSwing * 48 * band >> 17) + ((AppTHQsusu.wave(leftWave + 1000, 0, 6) - 127) * band * 56 >> 15);
                                AppTHQsusu.fillRect(canvas, bandLeft, rowY, (rightSwing * 48 * band >> 17) + centerX + ((AppTHQsusu.wave(leftWave + 1000, 0, 6) - 127) * band * 56 >> 15) - bandLeft, stripe);
                            }
                        }
                        turn += turnStep;
                        row++;
                    }
                    // Debris lifted by the whirl
                    AppTHQsusu.setColor(canvas, 16777215);
                    AppTHQsusu.setSeed(16702507);
                    int debrisTop = y - height + 0 + 24;
                    for (int piece = 0; piece < 20; piece++) {
                        int offsetX = AppTHQsusu.nextSeeded(96) - 48;
                        // Each offset is pushed 48 further from the centre before scaling.
                        if (offsetX < 0) {
                            offsetX -= 48;
                        } else {
                            offsetX += 48;
                        }
                        // lift wraps into 0..1023, so each piece loops from debrisTop up to the
                        // top of the screen, at its own seeded speed and starting point.
                        int lift = (AppTHQsusu.phaseElapsed() * (AppTHQsusu.nextSeeded(512) + 512) >> 9) - AppTHQsusu.nextSeeded(1024) & 0x3ff;
                        // scale comes from polarY of lift and sets both the piece's size and its
                        // horizontal reach.
                        int scale = AppTHQsusu.polarY(lift >> 3, 512) + 512;
                        int size = (AppTHQsusu.nextSeeded(12) + 12) * scale >> 10;
                        int outerWidth = size * 200 >> 8;
                        int innerWidth = outerWidth * 180 >> 8;
                        int outerHeight = size * 180 >> 8;
                        int pieceX = (offsetX * scale >> 10) + centerX;
                        int pieceY = debrisTop - (lift * debrisTop >> 10);
                        // A wide, short rectangle overlaps a narrower, taller one to round off
                        // each piece.
                        AppTHQsusu.fillRect(canvas, pieceX - (outerWidth >> 1), pieceY - (outerHeight >> 1), outerWidth, outerHeight);
                        AppTHQsusu.fillRect(canvas, pieceX - (innerWidth >> 1), pieceY - (size >> 1), innerWidth, size);
                    }
                    // drawX comes back to x, and the whirl body is drawn without bob.
                    drawX = centerX - facingShift;
                    bob = 0;
                } else {
                    drawX = x;
                }
                // With an override sprite the pose frame goes under frame 3; without one, frame 3
                // goes under the bobbing pose frame. Each facing uses half of the sprite's frames.
                if (overridden) {
                    AppTHQsusu.drawSpriteLayer(canvas, sprite, drawX, y - (height >> 1) + bob, (frames >> 1) * flip + pose);
                } else {
                    AppTHQsusu.drawSpriteLayer(canvas, sprite, drawX, y - (height >> 1), (frames >> 1) * flip + 3);
                }
                if (overridden) {
                    AppTHQsusu.drawSpriteLayer(canvas, sprite, drawX, y - (height >> 1), (frames >> 1) * flip + 3);
                } else {
                    AppTHQsusu.drawSpriteLayer(canvas, sprite, drawX, y - (height >> 1) + bob, pose + (frames >> 1) * flip);
                }
                if (!overridden) {
                    int midShift = flagged ? 18 : 0;
                    int baseShift = flagged ? 18 : 0;
                    int phase = AppTHQsusu.currentPhase();
                    // Parts 65 and 66 use their seeded variants, with 9 frames per facing. A
                    // flagged group shifts both by 18.
                    AppTHQsusu.drawSpriteFrame(canvas, 65, drawX, y - 98 + bob, baseShift + baseVariant + flip * 9);
                    AppTHQsusu.drawSpriteFrame(canvas, 66, drawX, y - 98 + bob, midVariant + midShift + flip * 9);
                    // headLift is cleared outside phase 61, so part 67 rises only in that phase.
                    if (phase != 61) {
                        AppTHQsusu.headLift = 0;
                    }
                    // For the selected entity in phases 60 and 61, overlay 64 draws frame 0 or 2
                    // depending on facing. It adds the following frame after half the phase, or
                    // straight away in phase 61.
                    if ((phase == 60 || phase == 61) && AppTHQsusu.selectedEntity == index) {
                        int elapsed = AppTHQsusu.phaseElapsed();
                        int half = AppTHQsusu.phaseDuration() >> 1;
                        int overlayFrame = facing == 1 ? 2 : 0;
                        AppTHQsusu.drawSpriteFrame(canvas, 64, drawX, y - 98 + bob, overlayFrame);
                        if (elapsed > half || phase == 61) {
                            overlayFrame++;
                            AppTHQsusu.drawSpriteFrame(canvas, 64, drawX, y - 98 + bob, overlayFrame);
                        }
                    }
                    AppTHQsusu.drawSpriteFrame(canvas, 67, drawX, y - 98 + bob - AppTHQsusu.headLift, flip * 9 + topVariant);
                } else if (AppTHQsusu.currentPhase() == 60 && AppTHQsusu.selectedEntity == index) {
                    int elapsed = AppTHQsusu.phaseElapsed();
                    int half = AppTHQsusu.phaseDuration() >> 1;
                    int overlayFrame = flip * (frames >> 1) + 4;
                    AppTHQsusu.drawSpriteFrame(canvas, sprite, drawX, y - (height >> 1) + bob, overlayFrame);
                    if (elapsed > half) {
                        AppTHQsusu.drawSpriteFrame(canvas, sprite, drawX, y - (height >> 1) + bob, overlayFrame + 1);
                    }
                }
                int labelShift = overridden ? -16 : 0;
                // The selected entity's label uses selectedLabelY, and override sprites raise
                // every label by 16.
                if (AppTHQsusu.selectedEntity == index) {
                    AppTHQsusu.drawEntityLabel(canvas, kind, x, AppTHQsusu.toScreen(AppTHQsusu.selectedLabelY) + labelShift, flagged);
                } else {
                    AppTHQsusu.drawEntityLabel(canvas, kind, x, AppTHQsusu.toScreen(AppTHQsusu.labelY) + labelShift, flagged);
                }
            }
        }
    }

/**
 * Draws three filled arcs of spray, centred 81 pixels right of x on the line groundY - 52. The
 * arcs widen and shift with age, in the direction given by facingSign.
 */
static void drawSplash(Canvas canvas, int seed, int age, int x, int reserved) {
        AppTHQsusu.setSeed(seed);
        int baseY = AppTHQsusu.groundY - 52;
        int centerX = x + 81;
        int spread = AppTHQsusu.polarY(age >> 3, 1024) + age >> 1;
        // Alpha falls with age, using the same formula as drawImpactCloud.
        AppTHQsusu.setArgbColor(canvas, AppTHQsusu.blendColor(7256521, 4552833, age >> 2) | 1024 - age >> 2 << 24);
        int puff = 0;
        int size = 192;
        while (puff < 3) {
            int width = size * spread >> 10;
            int height = width * 100 >> 8;
            // arc grows from 20 at age 0 to 140 at age 1024, and the sweep passed to fillArc is
            // twice that.
            int arc = (age * 120 >> 10) + 20;
            int arcX = centerX - ((width >> 1) * age >> 10);
            // arcWidth grows with age when facingSign is positive and shrinks when it is negative.
            int arcWidth = width + (width * age >> 10) * AppTHQsusu.facingSign;
            // When facing is negative the arc starts 180 further round, so the spray opens to the
            // other side.
            if (AppTHQsusu.facingSign < 0) {
                AppTHQsusu.fillArc(canvas, arcX - (arcWidth >> 1), baseY - (height >> 1), arcWidth, height, -arc - 180, arc << 1);
            } else {
                AppTHQsusu.fillArc(canvas, arcX - (arcWidth >> 1), baseY - (height >> 1), arcWidth, height, -arc, arc << 1);
            }
            puff++;
            size += 96;
        }
    }

/**
 * Draws 24 drops around rodTipX, which drawTackle sets, on the line groundY - 52, spreading and
 * falling with age.
 */
static void drawSplashDrops(Canvas canvas, int seed, int age, int x, int reserved) {
        AppTHQsusu.setSeed(seed);
        int spread = AppTHQsusu.polarY(age >> 3, 1024) + age >> 1;
        AppTHQsusu.setColor(canvas, 16777215);
        int originX = AppTHQsusu.rodTipX;
        int baseY = AppTHQsusu.groundY - 52;
        for (int grain = 0; grain < 24; grain++) {
            AppTHQsusu.setColor(canvas, AppTHQsusu.blendColor(11391185, 7256521, AppTHQsusu.nextSeeded(256)));
            int angle = AppTHQsusu.nextSeeded(160) + 256 + 48;
            int radius = (AppTHQsusu.nextSeeded(144) + 96) * spread >> 10;
            int offsetX = AppTHQsusu.polarX(angle, radius >> 1) + (AppTHQsusu.nextSeeded(24) - 12);
            int offsetY = AppTHQsusu.polarY(angle, radius >> 1) - AppTHQsusu.polarY(age >> 2, AppTHQsusu.nextSeeded(24) + 12) + (spread * 48 >> 10);
            // Drops shrink as spread grows and never exceed 3: spread 0 and spread 512 both give
            // 3, and spread 900 gives 1.
            int size = AppTHQsusu.min(3, ((1024 - spread) * 48 >> 13) + 1);
            AppTHQsusu.fillRect(canvas, offsetX + originX - (size >> 1), offsetY + baseY - (size >> 1), size, size);
        }
    }

/**
 * Draws one translucent ripple ellipse on the line groundY - 52. It is up to 96 wide at spread
 * 1024 and fades as age grows.
 */
static void drawRipple(Canvas canvas, int seed, int age, int x, int reserved) {
        AppTHQsusu.setSeed(seed);
        int baseY = AppTHQsusu.groundY - 52;
        int spread = AppTHQsusu.polarY(age >> 3, 1024) + age >> 1;
        AppTHQsusu.setArgbColor(canvas, AppTHQsusu.blendColor(7256521, 4090742, age >> 2) | 1024 - age >> 2 << 24);
        int width = spread * 96 >> 10;
        int height = width * 100 >> 8;
        AppTHQsusu.fillEllipse(canvas, x - (width >> 1), baseY - (height >> 1), width, height);
    }

/**
 * Moves debris particle index down from startY as progress goes from 0 to 1024, drawing it as a
 * dark square while it is above the water line. Otherwise it spawns a ripple at its x and releases
 * the particle. Seeding from the index keeps each piece's variance and size the same across
 * frames.
 */
static void drawDebris(Canvas canvas, int index, int progress, int x, int startY) {
        AppTHQsusu.setSeed(671362 + index);
        int variance = AppTHQsusu.nextSeeded(64);
        // Over the full progress the piece falls screenHeight plus 1.5 times its variance.
        int y = (Metrics.screenHeight + variance * 48 / 32) * progress / 1024 + startY;
        // The cut-off line is 36 pixels above groundY, less three quarters of the variance. A
        // negative startY or x also ends the particle.
        if (y <= AppTHQsusu.groundY - 36 - variance * 48 / 64 && startY >= 0 && x >= 0) {
            // With nextSeeded(32) between 0 and 31, the size comes out between 9 and 11.
            int size = (AppTHQsusu.nextSeeded(32) + 96) * 48 / 512;
            AppTHQsusu.setColor(canvas, 3158061);
            AppTHQsusu.fillRect(canvas, x - (size >> 1), y - (size >> 1), size, size);
        } else {
            AppTHQsusu.spawnRipple(AppTHQsusu.toWorld(AppTHQsusu.viewOriginX(0) + x));
            AppTHQsusu.releaseParticle(index);
        }
    }

}
