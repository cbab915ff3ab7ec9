/*
 * Plays the fishing scene through Play and checks three things: how a character is chosen, the
 * phases of the event that FIRE starts on a chosen character, and the particles its impacts spawn.
 * The tests share static state in AppTHQsusu. Play.toFishing resets that state before each test,
 * so the tests do not depend on the order they run in.
 */
package com.solsaria.susi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventTest
{
    /**
     * These are values of AppTHQsusu.particleKind that Play.count tallies. The last test shows a
     * slot going back to 0 once its piece is gone.
     */
    private static final int RIPPLE = 1;
    private static final int IMPACT_DUST = 3;
    private static final int DEBRIS = 4;

    /** Lets the running phase pass. */
    private static void endPhase()
    {
        // Moving phaseStart back by one full duration makes the next tick treat the running phase
        // as over, with no real-time wait.
        AppTHQsusu.phaseStart -= AppTHQsusu.phaseDuration();
        Play.ticks(1);
    }

    @Test
    public void fireOnASelectedCharacterPlaysItsEventAndFlagsItsGroup()
    {
        Play.toFishing();
        // RIGHT (-4) steps the selection from none to character 1, then to character 2.
        Play.key(-4);
        assertEquals(1, AppTHQsusu.selectedEntity);
        Play.key(-4);
        assertEquals(2, AppTHQsusu.selectedEntity);
        // FIRE with character 2 selected starts the event at phase 60. Each endPhase moves it on
        // by one, and the event ends back at phase 0.
        Play.key(-5);
        assertEquals(60, AppTHQsusu.currentPhase());
        endPhase();
        assertEquals(61, AppTHQsusu.currentPhase());
        endPhase();
        assertEquals(62, AppTHQsusu.currentPhase());
        Play.frame();
        endPhase();
        assertEquals(0, AppTHQsusu.currentPhase());
        // Only the chosen character's group is flagged. The view is back at offset 0 and nothing
        // is selected.
        assertTrue(AppTHQsusu.groupFlagged[AppTHQsusu.entityGroup[2]]);
        assertFalse(AppTHQsusu.groupFlagged[AppTHQsusu.entityGroup[1]]);
        assertEquals(0, AppTHQsusu.viewOffsetY);
        assertEquals(-1, AppTHQsusu.selectedEntity);
        // FIRE with none selected casts again
        Play.key(-5);
        assertEquals(2, AppTHQsusu.castState);
    }

    @Test
    public void aTapSelectsTheCharacterUnderItAndLeftRightStepThroughNone()
    {
        Play.toFishing();
        // The tap lands 20 pixels above character 3's world position, converted by toScreen.
        // Pointer type 1 is the press that the canvas forwards.
        AppTHQsusu.handlePointer(AppTHQsusu.toScreen(AppTHQsusu.entityX[3]), AppTHQsusu.toScreen(AppTHQsusu.entityY[3]) - 20, 1);
        Play.frame();
        assertEquals(3, AppTHQsusu.selectedEntity);
        // RIGHT from 3 gives none, and LEFT from none gives 3 again, so none is a stop of its own
        // when stepping.
        Play.key(-4);
        assertEquals(-1, AppTHQsusu.selectedEntity);
        Play.key(-3);
        assertEquals(3, AppTHQsusu.selectedEntity);
    }

    @Test
    public void eachImpactSpawnsOncePerEvent()
    {
        Play.toFishing();
        Play.key(-4);
        // The event is fired on character 1, the first RIGHT step.
        Play.key(-5);
        endPhase();
        endPhase();
        Play.frame();
        Play.frame();
        // After two phases and two frames there is exactly one dust particle and at least eight
        // debris and ripples together.
        assertEquals(1, Play.count(IMPACT_DUST));
        assertTrue(Play.count(DEBRIS) + Play.count(RIPPLE) >= 8);
        // Another 1000 ms back brings the second impact. Its dust spawns once, and impactStage
        // records it.
        AppTHQsusu.phaseStart -= 1000;
        Play.frame();
        Play.frame();
        assertEquals(2, Play.count(IMPACT_DUST));
        assertEquals(2, AppTHQsusu.impactStage);
    }

    @Test
    public void aFallingPieceAtTheWaterLeavesARippleAndFreesItsSlot()
    {
        Play.toFishing();
        Play.frame();
        // spawnImpactDebris takes world coordinates, here converted from screen point 400, 100.
        AppTHQsusu.spawnImpactDebris(AppTHQsusu.toWorld(400), AppTHQsusu.toWorld(100));
        int piece = 0;
        while(AppTHQsusu.particleKind[piece] != DEBRIS)
        {
            piece++;
        }
        int ripples = Play.count(RIPPLE);
        // The same piece is drawn with a third argument of 0, then 1024. Only the second call
        // clears its slot to 0 and adds one ripple.
        SkyRenderer.drawDebris(AppTHQsusu.canvas, piece, 0, 400, 100);
        assertEquals(DEBRIS, AppTHQsusu.particleKind[piece]);
        SkyRenderer.drawDebris(AppTHQsusu.canvas, piece, 1024, 400, 100);
        assertEquals(0, AppTHQsusu.particleKind[piece]);
        assertEquals(ripples + 1, Play.count(RIPPLE));
    }
}
