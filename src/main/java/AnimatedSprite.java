/*
 * Models one combatant drawn from a sprite sheet cut into equal cells. It has a pixel position
 * mapped onto a 20-pixel tile grid, combat stats chosen by kind, and walking, hit-reaction and
 * attack-effect animations. move shifts the body and runs the walk cycle. startStrikeIfInLine
 * queues an attack and chooseMoveDirection picks a walking facing, while receiveAttack starts a
 * hit reaction. paint then steps the effect through paintEffect, steps the reaction through
 * updateState and draws the current cell. These paths share pendingState (1 up, 2 down, 3 left, 4
 * right, 0 none), effectFrame and actionFrame, where -1 means idle, and orientation holds a MIDP
 * drawRegion transform code.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fields are public, so any code can change them directly. Positions are in pixels, and row and
 * column are 20-pixel tiles derived from them.
 */
public final class AnimatedSprite {

    /**
     * MIDP transform code (0 to 7) passed to drawRegion for the body: 0 draws the cell as stored
     * and 2 mirrors it left to right. Change it through setOrientation so that posX, posY and the
     * effective size stay consistent with it.
     */
    public int orientation;

    /**
     * Direction of the walk or attack effect in progress: 1 up, 2 down, 3 left, 4 right, 0 none.
     * move restarts its walk cycle only when this differs from the new direction.
     * startStrikeIfInLine sets it for an attack, and the paintKind methods and animateMove clear
     * it to 0 when they finish.
     */
    public byte pendingState = 0x0000;

    /**
     * Step counter of the hit-reaction animation, with -1 meaning no reaction is running.
     * receiveAttack starts it at 0 and updateState advances it once per paint. While it is not -1,
     * receiveAttack, heal and both AI methods return without doing anything.
     */
    public int actionFrame = -1;

    /**
     * Size in pixels of one sheet cell, as given to the constructor; every frame has this size
     * before any transform is applied.
     */
    public int frameWidth;
    public int frameHeight;

    /**
     * World-pixel spot where drawRegion puts the top-left of the transformed frame; paint
     * subtracts the view offset from it.
     */
    public int posX;
    public int posY;

    /**
     * resetState sets these to 0 and copies the effective size into boundsWidth and boundsHeight.
     */
    public int scrollX;
    public int scrollY;
    public int boundsWidth;
    public int boundsHeight;

    /**
     * Reference point inside the untransformed frame that rotateTo keeps at the same screen spot
     * when the transform changes. It is not assigned in this class, so with its default of 0 the
     * point is the frame's top-left pixel.
     */
    public int originX;

    public int originY;

    /**
     * Position within frameSequence, not a sheet cell number; the cell drawn is
     * frameSequence[sequenceIndex].
     */
    public int sequenceIndex;
    /**
     * Sheet cell numbers to play in order. setFrameSequence checks that every entry lies in
     * 0..frameCount-1.
     */
    public int[] frameSequence;
    public int frameCount;
    /**
     * Top-left pixel of each cell in the sheet, indexed by cell number and filled row by row by
     * loadSheet.
     */
    public int[] frameX;
    public int[] frameY;
    private Image sheet;
    /**
     * True once a caller-supplied sequence has replaced the default 0..frameCount-1 sequence,
     * which tells loadSheet to leave frameSequence in place.
     */
    private boolean customSequence;

    /**
     * Current hit points. receiveAttack keeps it at 0 or more and heal keeps it at maxHealth or
     * less. animateMove lets a reaction end only while it is above 0.
     */
    public int health;

    /**
     * Facing used to pick the hit-reaction and standing cells: 1 up, 2 down, 3 left, 4 right.
     * chooseMoveDirection writes it without touching pendingState.
     */
    public byte moveState;

    /**
     * Reach in tiles for isNearSprite, applied to the row gap and the column gap separately.
     */
    public int touchRange;

    /**
     * Flips between 0 and 1 on every move call. A new walking direction starts at sequence index 0
     * when it is 0 and at index 2 when it is 1.
     */
    public int stepParity;

    /**
     * hitX, hitY, hitWidth and hitHeight hold the attack effect's rectangle in world pixels,
     * written by setHitbox. The paintKind methods draw the effect image at hitX and hitY with this
     * size, and zero it when the effect's drawing steps end.
     */
    public int hitY;
    /**
     * Selects the stats in initByKind, the effect drawn by paintEffect and the reaction animation
     * run by updateState.
     */
    public int kind;
    public int maxHealth;
    public int baseSpeed;
    /**
     * Reach in tiles for isInAttackRange, measured the same way as touchRange.
     */
    public int attackRange;

    /**
     * Frame size after the current transform: equal to frameWidth and frameHeight for codes 0 to
     * 3, swapped for codes 4 to 7, and set by updateSize.
     */
    public int effectiveWidth;
    /**
     * Step counter of the attack effect, with -1 meaning none. startStrikeIfInLine sets it to 0,
     * and paintEffect adds 1 after each paint until a paintKind method sets it back to -1.
     */
    public int effectFrame = -1;

    public int effectiveHeight;
    /**
     * Damage sent to a target in receiveAttack, before the target's defense is taken off.
     */
    public int attack;

    public int hitWidth;
    public int hitX;

    public int hitHeight;
    /**
     * Pixels moved per unit of the move arguments. chooseMoveDirection also uses it as the
     * look-ahead distance for its tile probes.
     */
    public int speed;

    /**
     * Tile coordinates cached by the last getRow or getColumn call. They go stale when posX or
     * posY change, so read them through those methods.
     */
    public int row;    
    public int column; 
    /**
     * Taken off each incoming attack in receiveAttack. It is not set in this class, so it starts
     * at 0.
     */
    public int defense;

    // set to 0 when a step toward the target is blocked by a tile
    public int blocked = -1;
   

    /**
     * Builds the sprite from a sheet whose width and height are exact multiples of the w by h cell
     * size. Stats are set before the size check. A null img throws NullPointerException from
     * getWidth, and a bad cell size throws IllegalArgumentException. The sheet is cut with the
     * default sequence, and rotateTo(0) then sets the effective size without moving posX or posY.
     */
    public AnimatedSprite(Image img, int w, int h, int attributeId) {

        row = 0;
        column = 0;

        

        kind = attributeId;               
        
        initByKind();

                
        // Each dimension must divide evenly by the cell size: a 66 by 56 sheet with 22 by 28 cells
        // passes, but a 70-pixel-wide sheet would not.
        if (w < 1 || h < 1
            || img.getWidth() % w != 0 || img.getHeight() % h != 0)
            throw new IllegalArgumentException();        
        
        // Passing false resets sequenceIndex to 0; the 66 by 56 example gives 3 by 2 = 6 cells.
        loadSheet(img, w, h, false);
        
       
       // Copies effectiveWidth and effectiveHeight as they are at this point, before rotateTo
       // below sets them.
       resetState();
       
           

        // Old and new codes are both 0, so posX and posY do not move; only the effective size is
        // filled in.
        rotateTo(0);
        
        
    }

    /**
     * Runs no initByKind and loads no sheet: kind stays 0, sheet and the frame arrays stay null,
     * and frameCount stays 0.
     */
    public AnimatedSprite() {

        row = 0;
        column = 0;
    }

   
    /**
     * Fills combat stats from kind. Kinds 1 to 4 set touchRange, speed, attackRange and attack
     * only. Kind 0 also sets baseSpeed and maxHealth, and starts health full. Any other kind, such
     * as 10 handled in updateState, keeps every stat at 0.
     */
    private void initByKind() {

        
        switch (kind) {

            case 1:
                touchRange = 3;
                speed = 5;
                attackRange = 5;
                attack = 10;
                break;

            case 2:
                touchRange = 1;
                speed = 4;
                attackRange = 6;
                attack = 8;
                break;

            case 3:
                touchRange = 1;
                speed = 5;
                attackRange = 7;
                attack = 12;
                break;

            case 4:
                touchRange = 1;
                speed = 0;
                attackRange = 0;
                attack = 12;
                break;

            case 0:
                speed = 7;
                baseSpeed = 1;
                touchRange = 1;
                maxHealth = 100;
                attack = 25;
                health = 100;
                break;
        }
    }

   
    /**
     * Throws IndexOutOfBoundsException for an index outside the current sequence, so frameSequence
     * must already be set.
     */
    public final void setSequenceIndex(int i) {

        if (i < 0 || i >= frameSequence.length)
            throw new IndexOutOfBoundsException();

        sequenceIndex = i;
    }

 

    /**
     * Wraps to the start: with a 3-entry sequence, index 2 becomes 0.
     */
    private void nextSequenceFrame() {

        sequenceIndex = (sequenceIndex + 1) % frameSequence.length;
    }

    /**
     * True when the other sprite's tile lies within touchRange rows and touchRange columns of this
     * one, bounds included. With touchRange 1 that is the 3 by 3 block around and including this
     * sprite's tile. Both sprites' cached row and column are refreshed along the way.
     */
    public final boolean isNearSprite(AnimatedSprite pSprite) {

        boolean flag = false;

        if (pSprite.getRow() >= getRow() - touchRange
            && pSprite.getRow() <= getRow() + touchRange) {
            if (pSprite.getColumn() >= getColumn() - touchRange
                && pSprite.getColumn() <= getColumn() + touchRange) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Same square test as isNearSprite, but with attackRange: with attackRange 5, a sprite on row
     * 10 reaches rows 5 to 15.
     */
    public final boolean isInAttackRange(AnimatedSprite pSprite) {

        boolean flag = false;

        if (pSprite.getRow() >= getRow() - attackRange
            && pSprite.getRow() <= getRow() + attackRange) {
            if (pSprite.getColumn() >= getColumn() - attackRange
                && pSprite.getColumn() <= getColumn() + attackRange) {
                flag = true;
            }
        }

        return flag;
    }

    
    /**
     * Passing null restores the default sequence 0..frameCount-1. Otherwise the array must be
     * non-empty (else IllegalArgumentException) and every entry must be a valid cell (else
     * ArrayIndexOutOfBoundsException). All checks run before any field changes, so a rejected call
     * keeps the old sequence. The array is copied, and playback restarts at index 0.
     */
    public final void setFrameSequence(int[] sequence) {

        if (sequence == null) {

            sequenceIndex = 0;
            customSequence = false;
            frameSequence = new int[frameCount];

            for (int i = 0; i < frameCount; ++i)
                frameSequence[i] = i;

            return;
        }

        if (sequence.length < 1)
            throw new IllegalArgumentException();

        for (int i = 0; i < sequence.length; ++i)
            if (sequence[i] < 0 || sequence[i] >= frameCount)
                throw new ArrayIndexOutOfBoundsException();

        customSequence = true;
        frameSequence = null;
        frameSequence = new int[sequence.length];
        System.arraycopy(sequence, 0, frameSequence, 0, sequence.length);
        sequenceIndex = 0;
    }

   

    /**
     * Tests a rectangle against the body's hit area, which starts 2 pixels in from the left and 22
     * down from the top and spans effectiveWidth-4 by effectiveHeight-22. The rectangle's bottom
     * edge is pushed 10 pixels lower, and all edges compare strictly. Example: a 22 by 28 frame at
     * (40, 60) gives an area from x 42, 18 wide, and from y 82, 6 tall.
     */
    public final boolean overlapsRect(int x, int y, int w, int h) {

        boolean flag = false;

        if (posX + 2 + getHitWidth() > x && posX + 2 < x + w) {
            if (posY + 22 + getHitHeight() > y && posY + 22 < y + h + 10) {
                flag = true;
            }
        }

        return flag;
    }

    
    /**
     * Goes through rotateTo, so the position shift and the size update come with the new
     * transform.
     */
    public final void setOrientation(int t) {

        rotateTo(t);
    }

   
    /**
     * Sets the top-left directly, without the origin adjustment that centerOn applies.
     */
    public final void setPosition(int x, int y) {

        this.posX = x;
        this.posY = y;
    }

    /**
     * Places the sprite so the origin lands on (x, y) under the current transform. Paired with
     * setOrientation, it flips the body in place, because the pre-shift cancels the shift rotateTo
     * makes. Example with origin (0, 0), frameWidth 22, posX 40 and code 0: centerOn(posX +
     * effectiveWidth - 1) gives posX 61, then rotateTo(2) adds 0 - 21, returning to 40.
     */
    private final void centerOn(int x, int y) {

        posX = x - orientX(originX, originY, orientation);
        posY = y - orientY(originX, originY, orientation);
    }

   

    /**
     * Cuts the sheet into tw by th cells, numbered left to right and then top to bottom. The loop
     * fills exactly frameCount entries only because the constructor checked that both sizes divide
     * evenly. A custom sequence is kept as it is; otherwise a fresh identity sequence is built.
     */
    private void loadSheet(Image img, int tw, int th, boolean keepSequence) {

        int w, h;
        int cellsX, cellsY;
        int cx, cy;
        int i;

        w = img.getWidth();
        h = img.getHeight();
        cellsX = w / tw;
        cellsY = h / th;

        sheet = img;
        frameWidth = tw;
        frameHeight = th;

        frameCount = cellsX * cellsY;
        frameX = new int[frameCount];
        frameY = new int[frameCount];

        if (!keepSequence)
            sequenceIndex = 0;

        if (!customSequence)
            frameSequence = new int[frameCount];

        
       
        // Cells are numbered row by row, so cell index = sheet row * cellsX + sheet column. With 3
        // cells per row and 22-pixel cells, cell 4 starts at (22, th).
        for (cy = 0, i = 0; cy < h; cy += th) {

            for (cx = 0; cx < w; cx += tw) {

                frameX[i] = cx;
                frameY[i] = cy;

                if (!customSequence)
                    frameSequence[i] = i;

                ++i;
            }
        }
        
        
       

    }

    /**
     * Zeroes the scroll offset and copies the current effective size into boundsWidth and
     * boundsHeight.
     */
    private void resetState() {

        scrollX = 0;
        scrollY = 0;

        boundsWidth = effectiveWidth;
        boundsHeight = effectiveHeight;
    }

    /**
     * Changes the transform while keeping the origin at the same screen spot. posX and posY move
     * by where the origin fell under the old code minus where it falls under the new one. Example
     * with origin (0, 0) and frameWidth 22, going from 0 to 2: posX += 0 - 21. An invalid code
     * throws IllegalArgumentException before any field is stored.
     */
    private void rotateTo(int newOrientation) {

        this.posX +=
             orientX(originX, originY, orientation)
                               - orientX(originX, originY, (newOrientation));

        this.posY +=
                orientY(originX, originY, orientation)
                               - orientY(originX, originY, (newOrientation));

        updateSize((newOrientation));
        orientation = (newOrientation);
    }

    /**
     * The 90-degree codes 4 to 7 swap width and height, and codes 0 to 3 keep them. Any other code
     * throws IllegalArgumentException.
     */
    private void updateSize(int o) {

        switch (o) {

            case 0:
            case 1: 
            case 2:
            case 3: {

                effectiveWidth = frameWidth;
                effectiveHeight = frameHeight;
            }
                break;

            case 4: 
            case 5: 
            case 6: 
            case 7: { 

                effectiveWidth = frameHeight;
                effectiveHeight = frameWidth;
            }
                break;

            default:
                throw new IllegalArgumentException();
        }
       
    }

    /**
     * Returns where, along x within the transformed frame, pixel (x, y) of the untransformed frame
     * lands under MIDP transform o. Mirroring codes give frameWidth - x - 1, and the 90-degree
     * codes take the value from y. Example with frameWidth 22: under code 2, x 0 maps to 21.
     */
    private int orientX(int x, int y, int o) {

      
        int tmpX = 0;

        switch (o) {

            case 0:
                tmpX = x;
                
                break;

            case 1:
                tmpX = x;
                
                break;

            case 2:
                tmpX = (frameWidth - x - 1);
                
                break;

            case 3:
                tmpX = (frameWidth - x - 1);
                
                break;

            case 4:
                tmpX = y;
                
                break;

            case 5:
                tmpX = (frameHeight - y - 1);
                
                break;

            case 6:
                tmpX = y;
               
                break;

            case 7:
                tmpX = (frameHeight - y - 1);
                
                break;

            default:
                throw new IllegalArgumentException();
        }

        return tmpX;
    }

    /**
     * The y counterpart of orientX. Example with frameHeight 28: under code 1, a vertical mirror,
     * y 0 maps to 27; under codes 4 to 7 the result comes from x.
     */
    private int orientY(int x, int y, int o) {

        int tmpY = 0;

        switch (o) {

            case 0:
                tmpY = y;                
                break;

            case 1:
                tmpY = (frameHeight - y - 1);                
                break;

            case 2:
                tmpY = y;                
                break;

            case 3:
                tmpY = (frameHeight - y - 1);                
                break;

            case 4:
                tmpY = x;                
                break;

            case 5:
                tmpY = x;                
                break;

            case 6:
                tmpY = (frameWidth - x - 1);                
                break;

            case 7:
                tmpY = (frameWidth - x - 1);               
                break;

            default:
                throw new IllegalArgumentException();
        }

        return tmpY;
    }

    /**
     * Width of the body's hit area, trimmed by 2 pixels on each side: a 22-wide frame gives 18.
     */
    private int getHitWidth() {

        return effectiveWidth - 4;
    }

    /**
     * Height of the hit area below its top at posY + 22: a 28-high frame gives 6.
     */
    private int getHitHeight() {

        return effectiveHeight - 22;
    }

    /**
     * Tile row of the point 23 pixels below the top, on a 20-pixel grid. Example: posY 17 gives
     * (17 + 23) / 20 = 2. It also stores the result in row.
     */
    public final int getRow() {
        row = (posY + 23) / 20;

        return row;
    }

    /**
     * Tile column of the point 11 pixels right of the left edge. Example: posX 9 gives (9 + 11) /
     * 20 = 1. It also stores the result in column.
     */
    public final int getColumn() {

        column = (posX + 11) / 20;

        return column;
    }

    /**
     * Ignored while a reaction is already running, so further hits count only once the reaction
     * ends. Otherwise it starts the reaction at step 0 and takes the attacker's attack minus this
     * sprite's defense, floored at 0, off health, which is also floored at 0. Example: attack 25
     * against defense 0 takes health from 100 to 75.
     */
    public final void receiveAttack(AnimatedSprite pAtkSpr) {

        if (actionFrame != -1) {
            return;
        }

        actionFrame = 0;

        int atk = pAtkSpr.attack;

        atk -= defense;

        if (atk < 0) {
            atk = 0;
        }

        health -= atk;

        if (health < 0) {
            health = 0;
        }
    }

    /**
     * Ignored while a reaction is running. Otherwise it adds healPower and caps the result at
     * maxHealth. Example: health 90, healPower 25 and maxHealth 100 give 100.
     */
    public final void heal(int healPower) {

        if (actionFrame != -1) {
            return;
        }

        health += healPower;

        if (health > maxHealth) {
            health = maxHealth;
        }
    }

    /**
     * Reaction for kind 10: it advances the sequence on even steps only, so each cell shows for
     * two paints. When the sequence wraps to index 0 it steps once more, so after the first pass
     * the cycle starts from index 1.
     */
    private void stepWalkFrame() {
        if (actionFrame % 2 == 0) {
            nextSequenceFrame();

            if (sequenceIndex == 0) {
                nextSequenceFrame();
            }
        }

        actionFrame ++;
    }

    /**
     * Kind 0's hit reaction: it picks one cell from moveState and the current step, then advances
     * the step. Step 0 shows one cell, steps 1 and 2 a second, and steps 3 to 10 a third. Example
     * with moveState 1 and health above 0: three paints show cells 14, 7, 7, and then the reaction
     * ends. A moveState outside 1 to 4 leaves the sequence unchanged.
     */
    private void animateMove() {
        switch ( moveState ) {
            case 1:
                switch ( actionFrame ) {                    
                    case 1:
                    case 2: 
                        setFrameSequence(new int[] { 7 });
                        break;
                    case 0:
                        setFrameSequence(new int[] { 14 });
                    break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        setFrameSequence(new int[] { 10 });
                        break;                
                }
                break;
    
    
            case 2:
                switch ( actionFrame ) {
                    case 1:
                    case 2: 
                        setFrameSequence(new int[] { 1 });
                    break;
                    case 0:
                        setFrameSequence(new int[] { 12 });
                    break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        setFrameSequence(new int[] { 9 });
                        break;                    
                }
                break;
                
                
            case 3:
                switch ( actionFrame ) {
                    case 1:
                    case 2: 
                        setFrameSequence(new int[] { 4 });
                    break;
                    case 0:
                        setFrameSequence(new int[] { 13 });
                    break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        setFrameSequence(new int[] { 11 });
                        break;
                }
    
                break;
            case 4:
                switch ( actionFrame ) {
                    case 0:
                        setFrameSequence( new int[] { 13 } );
                        break;
                    case 1: 
                    case 2:
                        setFrameSequence(new int[] { 4 });
                        break;
                    case 3: 
                    case 4: 
                    case 5: 
                    case 6: 
                    case 7: 
                    case 8: 
                    case 9:
                    case 10:
                        setFrameSequence(new int[] { 11 });
                break;
                }
                break;   
        }
            
            
        actionFrame ++;
        
        // Ends the reaction only for a living sprite, clearing both actionFrame and pendingState;
        // at health 0 the steps keep going.
        if (actionFrame >= 3 && health > 0) {
            actionFrame = -1;
            pendingState = 0;
        }

        // Holds a defeated sprite at step 10, which the cases above still map to the third cell,
        // so that cell stays on screen.
        if (actionFrame >= 10)
            actionFrame = 10;   
        
    }

    /**
     * Runs once per paint while a reaction is active and hands it to the animation for this kind.
     * Kinds with no case here get no reaction animation.
     */
    private void updateState() {
        if (actionFrame == -1)
            return;

        // Drops an attack effect that has drawn only its step 0 when a reaction is running;
        // paintEffect has already raised its counter to 1 by this point. From a value of 2 on, the
        // effect plays to its end. pendingState is left as it is.
        if ( effectFrame < 2 )
        {
            effectFrame = -1;
        }
                        
        
        switch( kind ) {

            case 0:
                this.animateMove();

            break;
       
            // Kind 10 gets no stats from initByKind, but animates its reaction by stepping through
            // its own sequence.
            case 10:
                stepWalkFrame();

            break;
            case 1:
                animateRecover();
 
            break;

            case 2:
               
                animateCharge();

            break;
            
            case 3:
                animateGuard();

            break;
            
            case 4:
                animateStrike();

            break; 
        }
    }

    
    /**
     * Sets the effect rectangle in world pixels. The paintKind methods pass (0, 0, 0, 0) to clear
     * it once the effect's drawing steps are over.
     */
    public final void setHitbox(int x, int y, int w, int h) {

        hitX = x;
        hitY = y;
        
        hitWidth = w;
        hitHeight = h;
    }

    /**
     * Moves by pX*speed and pY*speed, then animates one direction, checked in the order right,
     * left, down, up, so a diagonal call animates horizontally. A new direction loads a three-cell
     * walk cycle, flips the body in place (mirrored for right), stores the direction in
     * pendingState and moveState, and starts at index 0 or 2 by stepParity. Repeating the same
     * direction advances one cell. Example: speed 7 with move(1, 0) takes posX from 40 to 47.
     */
    public final void move(int pX, int pY) {

        posX += pX * speed;
        posY += pY * speed;

        if (pX > 0) {
            if (pendingState != 4) {
                setFrameSequence(new int[] { 3, 4, 5 });
                centerOn(posX + effectiveWidth - 1, posY);
                setOrientation(2);

                pendingState = 4;
                moveState = 4;

                if (stepParity == 0) {
                    setSequenceIndex(0);
                } else {
                    setSequenceIndex(2);
                }

            } else {
                nextSequenceFrame();
            }
        } else if (pX < 0) {
            if (pendingState != 3) {
                setFrameSequence(new int[] { 3, 4, 5 });
                centerOn(posX, posY);
                setOrientation(0);

                pendingState = 3;
                moveState = 3;

                if (stepParity == 0) {
                    setSequenceIndex(0);
                } else {
                    setSequenceIndex(2);
                }
            } else {
                nextSequenceFrame();
            }
        } else if (pY > 0) {
            if (pendingState != 2) {
                setFrameSequence(new int[] { 0, 1, 2 });
                centerOn(posX, posY);
                setOrientation(0);

                pendingState = 2;
                moveState = 2;

                if (stepParity == 0) {
                    setSequenceIndex(0);
                } else {
                    setSequenceIndex(2);
                }
            } else {
                nextSequenceFrame();
            }
        } else if (pY < 0) {
            if (pendingState != 1) {
                setFrameSequence(new int[] { 6, 7, 8 });
                centerOn(posX, posY);
                setOrientation(0);

                pendingState = 1;
                moveState = 1;

                if (stepParity == 0) {
                    setSequenceIndex(0);
                } else {
                    setSequenceIndex(2);
                }
            } else {
                nextSequenceFrame();
            }
        }

        // Toggled on every call, including calls with both arguments 0 or a repeated direction, so
        // the leg a new direction starts on depends on how many calls came before.
        stepParity++;
        stepParity %= 2;

    }

   

    /**
     * Reaction for kind 2: cell 9 for steps 0 to 4, then cell 10. The step stops at 6, so cell 10
     * stays, and this method does not set actionFrame back to -1.
     */
    private void animateCharge() {

        switch (actionFrame) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                setFrameSequence(new int[] { 9 });
                break;

            case 5:
            case 6:
                setFrameSequence(new int[] { 10 });
                break;
        }

        actionFrame++;

        if (actionFrame >= 6) {
            actionFrame = 6;           
        }
    }

    /**
     * Reaction for kind 3, with the same timing and cells as animateCharge.
     */
    private void animateGuard() {

        switch (actionFrame) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                setFrameSequence(new int[] { 9 });
                break;

            case 5:
            case 6:
                setFrameSequence(new int[] { 10 });
                break;
        }

        actionFrame++;

        if (actionFrame >= 6) {
            actionFrame = 6;
        }
    }

    /**
     * Reaction for kind 4, with animateCharge's timing but cells 6 and then 7.
     */
    private void animateStrike() {

        switch (actionFrame) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                setFrameSequence(new int[] { 6 });
                break;

            case 5:
            case 6:
                setFrameSequence(new int[] { 7 });
                break;
        }

        actionFrame++;

        if (actionFrame >= 6) {
            actionFrame = 6;
        }
    }

    /**
     * Reaction for kind 1, with the same timing and cells as animateCharge.
     */
    private void animateRecover() {

        switch (actionFrame) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                setFrameSequence(new int[] { 9 });
                break;

            case 5:
            case 6:
                setFrameSequence(new int[] { 10 });
                break;
        }

        actionFrame++;

        if (actionFrame >= 6) {
            actionFrame = 6;
        }
    }

    /**
     * Draws the attack effect for kinds 1 to 4 and then advances effectFrame. The check below
     * stops a -1 set on the last step from being raised back to 0. Kinds 2 to 4 run steps 0 to 6,
     * seven paints; kind 1 runs steps 0 to 10, eleven paints.
     */
    private void paintEffect(Graphics g, int cx, int cy) {

        switch (this.kind) {

            case 1:

                paintKindOne(g, cx, cy);

                break;
            case 2:

                paintKindTwo(g, cx, cy);
                
                break;

            case 3:

                paintKindThree(g, cx, cy);
                
                break;

            case 4:

                paintKindFour(g, cx, cy);
                
                break;

        }

        if (effectFrame != -1) {
            effectFrame ++;
        }

    }   

    /**
     * Paints the attack effect, advances the animation state and draws the
     * current frame relative to the view offset (cx, cy).
     * throws NullPointerException if g is null.
     */
    public final void paint(Graphics g, int cx, int cy) {

        // Rejects a null Graphics before any state changes.
        if (g == null)
            throw new NullPointerException();

        // The effect goes first, so the body is drawn over it, and any cell or transform it sets
        // shows in this same paint. updateState may then replace the cell with a reaction cell.
        paintEffect(g, cx, cy);

        updateState();

        // Draws cell frameSequence[sequenceIndex] with the current transform at the world position
        // minus the view offset. MIDP treats anchor 0 as top-left. Example: posX 100 with cx 40
        // draws at x 60.
        g.drawRegion(sheet, frameX[frameSequence[sequenceIndex]],
            frameY[frameSequence[sequenceIndex]], frameWidth,
            frameHeight, (orientation),
            (posX - cx),
            (posY - cy), 0);
    
        // For kind 0, and only when no direction key is held, this block moves any pending
        // direction into moveState and snaps the sequence to one standing frame for that facing.
        if ( kind == 0 && UiUtil.upHeld == false && UiUtil.downHeld == false 
            && UiUtil.leftHeld == false && UiUtil.rightHeld == false) {
            
            if (pendingState != 0) {
                moveState = pendingState;
                pendingState = 0;
            }

            // This runs after the draw, so the standing cell shows from the next paint on. Left
            // and right share cell 4, and the transform move left in place is what tells them
            // apart.
            switch ( this.moveState ) {

                case 4:
                    this.setFrameSequence( new int[] { 4 } );
                break;
                
                case 3:
                    this.setFrameSequence( new int[] { 4 } );
                break;
                
                case 2:
                
                    this.setFrameSequence( new int[] { 1 } );
                break;
                
                case 1:
                    this.setFrameSequence( new int[] { 7 } );
                break;
            }
        }
    
    }

    

    /**
     * Steps kind 4's attack effect in the direction held in pendingState, one effectFrame per
     * paint. Step 0 turns the body to its attack pose and facing. Step 1 places a 22 by 28 hitbox
     * next to the body and draws the first effect image, and step 2 draws a second image at the
     * same spot. Steps 3 to 5 clear the hitbox and show a standing cell, and step 6 ends the
     * effect. Effect images are read from sheet y 84: x 0 and 22 for down, 44 and 66 for sideways,
     * 88 and 110 for up.
     */
    private void paintKindFour(Graphics g, int cx, int cy) {

        switch (pendingState) {

            case 2: // down
                switch (this.effectFrame) {

                    case 0:
                        this.setFrameSequence(new int[] { 12 });
                        this.setSequenceIndex(0);
                        this.centerOn(posX, posY);
                        this.setOrientation(0);
                        break;

                    case 1:
                        this.setFrameSequence(new int[] { 13 });
                        this.setSequenceIndex(0);
                        // Down: the hitbox starts 20 pixels below the body's top-left, so posY 100
                        // puts it at y 120.
                        this.setHitbox(posX, posY + 20, 22, 28);
                        g.drawRegion(sheet, 0, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 2:
                        
                        g.drawRegion(sheet, 22, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 3:
                    case 4:
                    case 5: 
                        
                        this.setHitbox(0, 0, 0, 0);
                        this.setFrameSequence(new int[] { 1 });
                        this.setSequenceIndex(0);
                        break;

                    case 6:
                        effectFrame = -1;
                        // Clearing both lets startStrikeIfInLine start a new effect, and makes
                        // move treat the next walk as a new direction.
                        pendingState = 0;

                        break;
                }

                break;

            case 4: // right
                switch (this.effectFrame) {

                    case 0:
                        this.setFrameSequence(new int[] { 14 });
                        // Same in-place flip as in move: the pre-shift cancels the change rotateTo
                        // makes to posX.
                        this.centerOn(posX + (effectiveWidth)-1, posY);
                        this.setOrientation(2);
                        break;

                    case 1:
                        this.setFrameSequence(new int[] { 15 });
                        this.setHitbox(posX + 20, posY + 3, 22, 28);
                        // Transform 2 mirrors the sideways effect image for the right-hand attack;
                        // the left case draws the same two images unmirrored.
                        g.drawRegion(sheet, 44, 84, hitWidth, hitHeight,
                            2, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 2:                        
                        g.drawRegion(sheet, 66, 84, hitWidth, hitHeight,
                            2, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 3:

                    case 4:
                    case 5: // fall through
                        
                        this.setFrameSequence(new int[] { 2 });
                        this.setHitbox(0, 0, 0, 0);

                        break;

                    case 6:
                        effectFrame = -1;
                        pendingState = 0;
                        break;
                }

                break;

            case 3: // left
                switch (this.effectFrame) {

                    case 0:
                                               
                        this.setFrameSequence(new int[] { 14 });
                        this.centerOn((posX), posY);
                        this.setOrientation(0);
                        break;
                    
                    case 1:                        
                    
                        this.setFrameSequence(new int[] { 15 });
                        // Left: the hitbox sits 20 pixels left of the body and 3 down.
                        this.setHitbox(posX - 20, posY + 3, 22, 28);
                        
                        g.drawRegion(sheet, 44, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);                  
                    
                        break;

                    case 2:
                        g.drawRegion(sheet, 66, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                                break;
                            case 3:
                            case 4:
                            case 5: 
                                this.setHitbox(0, 0, 0, 0);
                                this.setFrameSequence(new int[] { 2 });
                                break;
                            case 6:
                                effectFrame = -1;
                                pendingState = 0;
                                
                                break;
                }

                break;

            case 1: // up                
                switch (this.effectFrame) {

                    case 0:
                        this.setFrameSequence(new int[] { 17 });
                        this.setSequenceIndex(0);
                        this.centerOn(posX, posY);
                        this.setOrientation(0);
                        break;

                    case 1:
                        this.setFrameSequence(new int[] { 16 });
                        this.setSequenceIndex(0);
                        // Up: the hitbox top sits 10 pixels above the body's top.
                        this.setHitbox(posX, posY - 10, 22, 28);
                        
                        g.drawRegion(sheet, 88, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 2:
                        g.drawRegion(sheet, 110, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);

                        break;

                    case 3:

                    case 4:
                    case 5:
                        this.setHitbox(0, 0, 0, 0);
                        this.setFrameSequence(new int[] { 4 });
                        this.setSequenceIndex(0);
                        break;

                    case 6:
                        effectFrame = -1;
                        pendingState = 0;
                        break;
                }

                break;
        }
    }

    /**
     * Kind 3's effect, with the same steps, hitbox offsets and effect images as paintKindFour.
     * Only the standing cell shown on steps 3 to 5 differs, for the sideways and up directions.
     */
    private void paintKindThree(Graphics g, int cx, int cy) {

        switch (pendingState) {

            case 2: // down
                switch (this.effectFrame) {

                    case 0:
                        this.setFrameSequence(new int[] { 12 });
                        this.setSequenceIndex(0);
                        this.centerOn(posX, posY);
                        this.setOrientation(0);
                        break;

                    case 1:
                        this.setFrameSequence(new int[] { 13 });
                        this.setSequenceIndex(0);
                        this.setHitbox(posX, posY + 20, 22, 28);
                        g.drawRegion(sheet, 0, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                                break;
                            case 2:
                                
                        g.drawRegion(sheet, 22, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                                break;
                            case 3:
                            case 4:
                            case 5: 
                                this.setHitbox(0, 0, 0, 0);
                                this.setFrameSequence(new int[] { 1 });
                                this.setSequenceIndex(0);
                                break;
                            case 6:
                                effectFrame = -1;
                                pendingState = 0;

                                break;
                }

                break;

            case 4: // right
                switch (this.effectFrame) {

                    case 0:
                        this.setFrameSequence(new int[] { 14 });
                        this.centerOn(posX + (effectiveWidth)-1, posY);
                        this.setOrientation(2);
                        break;

                    case 1:
                        this.setFrameSequence(new int[] { 15 });
                        this.setHitbox(posX + 20, posY + 3, 22, 28);
                        g.drawRegion(sheet, 44, 84, hitWidth, hitHeight,
                            2, hitX - cx,
                                hitY - cy, 0);
                        break;

                    case 2:
                        g.drawRegion(sheet, 66, 84, hitWidth, hitHeight,
                            2, hitX - cx,
                            hitY - cy, 0);
                                
                                break;

                            case 3: // fall through
                            case 4: // fall through
                            case 5:
                                this.setFrameSequence(new int[] { 4 });
                                this.setHitbox(0, 0, 0, 0);

                                break;

                            case 6:
                                effectFrame = -1;
                                pendingState = 0;
                                break;
                        }
                        break; // right

                    case 3:

                        switch (this.effectFrame) {

                            case 0:
                                this.setFrameSequence(new int[] { 14 });
                                this.centerOn((posX), posY);
                                this.setOrientation(0);
                                break;
                                
                            case 1:
                                this.setFrameSequence(new int[] { 15 });
                                this.setHitbox(posX - 20, posY + 3, 22, 28);
                                g.drawRegion(sheet, 44, 84, hitWidth,
                                    hitHeight, 0, hitX - cx, hitY - cy,
                                    0);
                                break;
                            case 2:
                                g.drawRegion(sheet, 66, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                                break;
                            case 3:
                            case 4:
                            case 5: // fall through
                                this.setFrameSequence(new int[] { 4 });
                                this.setHitbox(0, 0, 0, 0);
                                break;

                            case 6:
                                effectFrame = -1;
                                pendingState = 0;
                                break;

                        }
                        break; // left

                    case 1: // up                                

                        switch (this.effectFrame) {

                            case 0:
                                this.setFrameSequence(new int[] { 17 });
                                this.setSequenceIndex(0);
                                this.centerOn(posX, posY);
                                this.setOrientation(0);
                                break;


                            case 1:
                                this.setFrameSequence(new int[] { 16 });
                                this.setSequenceIndex(0);
                                this.setHitbox(posX, posY - 10, 22, 28);
                                g.drawRegion(sheet, 88, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                                break;
                            case 2:
                                
                    g.drawRegion(sheet, 110, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                                
                                break;
                            case 3:
                            case 4:
                            case 5: // fall through
                                this.setHitbox(0, 0, 0, 0);
                                this.setFrameSequence(new int[] { 7 });
                                this.setSequenceIndex(0);
                                break;
                            case 6:
                                effectFrame = -1;
                                pendingState = 0;

                                break;
                        }
                        break;
    }
}
 

    /**
     * Kind 2's effect, with the same steps, offsets, images and standing cells as paintKindThree.
     */
    private void paintKindTwo(Graphics g, int cx, int cy) {


        switch (pendingState) {

            case 2: // down
                switch (this.effectFrame) {

                    case 0:
                        this.setFrameSequence(new int[] { 12 });
                        this.setSequenceIndex(0);
                        this.centerOn(posX, posY);
                        this.setOrientation(0);
                        break;

                    case 1:
                        this.setFrameSequence(new int[] { 13 });
                        this.setSequenceIndex(0);
                        this.setHitbox(posX, posY + 20, 22, 28);
                        g.drawRegion(sheet, 0, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                        hitY - cy, 0);
                        break;
                    case 2:
                        
                        g.drawRegion(sheet, 22, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                                hitY - cy, 0);
                                break;
                                
                            case 3:
                            case 4:
                            case 5: // fall through
                                
                                this.setHitbox(0, 0, 0, 0);
                                this.setFrameSequence(new int[] { 1 });
                                this.setSequenceIndex(0);

                                break;
                            case 6:
                                effectFrame = -1;
                                pendingState = 0;

                                break;


                        }
                        break; // down

                    case 4: // right
 
                        switch (this.effectFrame) {

                            case 0:
                                this.setFrameSequence(new int[] { 14 });                                
                                this.centerOn(posX + (effectiveWidth)-1, posY);
                                this.setOrientation(2);
                                break; 

                            case 1:                                
                                this.setFrameSequence(new int[] { 15 });
                                this.setHitbox(posX + 20, posY + 3, 22, 28);
                                g.drawRegion(sheet, 44, 84, hitWidth, hitHeight,
                            2, hitX - cx,
                            hitY - cy, 0);
                                break;

                            case 2:                                
                                g.drawRegion(sheet, 66, 84, hitWidth, hitHeight,
                            2, hitX - cx,
                            hitY - cy, 0);
                                break;

                            case 3: // fall through
                            case 4: // fall through
                            case 5:
                                this.setFrameSequence(new int[] { 4 });
                                this.setHitbox(0, 0, 0, 0);

                                break;

                            case 6:
                                effectFrame = -1;
                                pendingState = 0;
                                break;
                        }
                        break; // right

                    case 3:

                        switch (this.effectFrame) {

                            case 0:
                                this.setFrameSequence(new int[] { 14 });
                                this.centerOn((posX), posY);
                                this.setOrientation(0);
                                break;
                                
                            case 1:
                                this.setFrameSequence(new int[] { 15 });
                                this.setHitbox(posX - 20, posY + 3, 22, 28);
                                g.drawRegion(sheet, 44, 84, hitWidth,
                                    hitHeight, 0, hitX - cx, hitY - cy,
                                    0);
                                break;
                            case 2:
                                g.drawRegion(sheet, 66, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                                break;
                            case 3:
                            case 4:
                            case 5: // fall through
                                this.setFrameSequence(new int[] { 4 });
                                this.setHitbox(0, 0, 0, 0);
                                break;

                            case 6:
                                effectFrame = -1;
                                pendingState = 0;
                                break;

                        }
                        break; // left

                    case 1: // up          

                        switch (this.effectFrame) {

                            case 0:
                                this.setFrameSequence(new int[] { 17 });
                                this.setSequenceIndex(0);
                                this.centerOn(posX, posY);
                                this.setOrientation(0);
                                break;

                            case 1:
                                this.setFrameSequence(new int[] { 16 });
                                this.setSequenceIndex(0);
                                this.setHitbox(posX, posY - 10, 22, 28);
                                g.drawRegion(sheet, 88, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                                break;
                            case 2:
                                
                    g.drawRegion(sheet, 110, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                                
                                break;
                            case 3:
                            case 4:
                            case 5: // fall through
                                this.setHitbox(0, 0, 0, 0);
                                this.setFrameSequence(new int[] { 7 });
                                this.setSequenceIndex(0);
                                break;

                            case 6:
                                effectFrame = -1;
                                pendingState = 0;
    
                                break;
                        }
                
        }
 
    }

    /**
     * Kind 1's effect travels. Steps 1 to 6 place the hitbox and then push it 10 pixels further
     * out on each paint, alternating two effect images. Steps 7 to 9 clear it and show a standing
     * cell, and step 10 ends the effect, four paints later than the other kinds. Example going
     * down from posY 100: the hitbox top is at 110 on step 1 and at 160 on step 6.
     */
    private void paintKindOne(Graphics g, int cx, int cy) {
       
        switch (pendingState) {

            case 2: // down

                switch (this.effectFrame) {

                    case 0:
                        this.setFrameSequence(new int[] { 12 });
                        this.setSequenceIndex(0);
                        this.centerOn(posX, posY);
                        this.setOrientation(0);
                        break;

                    case 1:
                        this.setFrameSequence(new int[] { 13 });
                        this.setSequenceIndex(0);
                        this.setHitbox(posX, posY + 10, 22, 28);
                        g.drawRegion(sheet, 0, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                            
                        break;

                    case 2:
                        // Builds on the rectangle stored the paint before, so skipping a step
                        // would break the 10-pixel progression.
                        this.setHitbox(hitX, hitY + 10, hitWidth, hitHeight);
                        g.drawRegion(sheet, 22, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 3:
                        this.setHitbox(hitX, hitY + 10, hitWidth, hitHeight);
                        g.drawRegion(sheet, 0, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);

                        break;

                    case 4:
                        this.setHitbox(hitX, hitY + 10, hitWidth, hitHeight);
                        g.drawRegion(sheet, 22, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 5:
                        this.setHitbox(hitX, hitY + 10, hitWidth, hitHeight);
                        g.drawRegion(sheet, 0, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                        break;
                    case 6:
                        this.setHitbox(hitX, hitY + 10, hitWidth, hitHeight);
                        g.drawRegion(sheet, 22, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 7:
                    case 8:
                    case 9: // fall through
                        this.setHitbox(0, 0, 0, 0);
                        this.setFrameSequence(new int[] { 1 });
                        this.setSequenceIndex(0);
                        break;

                    case 10:
                        effectFrame = -1;
                        pendingState = 0;

                        break;
                }

                break;

            case 4: // right
                switch (this.effectFrame) {

                    case 0:
                        this.setFrameSequence(new int[] { 14 });
                        this.centerOn(posX + (effectiveWidth)-1, posY);
                        this.setOrientation(2);
                        break;

                    case 1:
                        this.setFrameSequence(new int[] { 15 });
                        // Right: the hitbox starts 10 pixels right of posX and 2 down, then moves
                        // 10 pixels right per paint, reaching posX + 60 on step 6.
                        this.setHitbox(posX + 10, posY + 2, 22, 28);                        
                        g.drawRegion(sheet, 44, 84, hitWidth, hitHeight,
                            2, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 2:
                        this.setHitbox(hitX + 10, hitY, hitWidth, hitHeight);
                        g.drawRegion(sheet, 66, 84, hitWidth, hitHeight,
                            2, hitX - cx,
                                hitY - cy, 0);
                        break;

                    case 3:

                        this.setHitbox(hitX + 10, hitY, hitWidth, hitHeight);
                        g.drawRegion(sheet, 44, 84, hitWidth, hitHeight,
                            2, hitX - cx,
                                hitY - cy, 0);
                        break;

                    case 4:

                        this.setHitbox(hitX + 10, hitY, hitWidth, hitHeight);
                        g.drawRegion(sheet, 66, 84, hitWidth, hitHeight,
                            2, hitX - cx,
                                hitY - cy, 0);
                        break;

                    case 5:

                        this.setHitbox(hitX + 10, hitY, hitWidth, hitHeight);
                        g.drawRegion(sheet, 44, 84, hitWidth, hitHeight,
                            2, hitX - cx,
                                hitY - cy, 0);
                        break;

                    case 6:

                        this.setHitbox(hitX + 10, hitY, hitWidth, hitHeight);
                        g.drawRegion(sheet, 66, 84, hitWidth, hitHeight,
                            2, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 7:
                    case 8:
                    case 9: // fall through
                        this.setFrameSequence(new int[] { 4 });
                        this.setHitbox(0, 0, 0, 0);

                        break;

                    case 10:
                        effectFrame = -1;
                        pendingState = 0;
                        break;
                }

                break;

            case 3: // left

                switch (this.effectFrame) {

                    case 0:
                        this.setFrameSequence(new int[] { 14 });
                        this.centerOn(posX, posY);
                        this.setOrientation(0);
                        break;

                    case 1:
                        this.setFrameSequence(new int[] { 15 });
                        // Left: the hitbox starts 10 pixels left of posX and 3 down, then moves 10
                        // pixels further left per paint.
                        this.setHitbox(posX - 10, posY + 3, 22, 28);
                        g.drawRegion(sheet, 44, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                            
                        break;

                    case 2:
                        this.setHitbox(hitX - 10, hitY, hitWidth, hitHeight);
                        g.drawRegion(sheet, 66, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 3:

                        this.setHitbox(hitX - 10, hitY, hitWidth, hitHeight);
                        g.drawRegion(sheet, 44, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);

                        break;

                    case 4:

                        this.setHitbox(hitX - 10, hitY, hitWidth, hitHeight);
                        g.drawRegion(sheet, 66, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);

                        break;

                    case 5:

                        this.setHitbox(hitX - 10, hitY, hitWidth, hitHeight);
                        g.drawRegion(sheet, 44, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);

                        break;

                    case 6:
                        this.setHitbox(hitX - 10, hitY, hitWidth, hitHeight);
                        g.drawRegion(sheet, 66, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);

                        break;

                    case 7:
                    case 8:
                    case 9:
                        this.setHitbox(0, 0, 0, 0);
                        this.setFrameSequence(new int[] { 4 });
                        break;

                    case 10:
                        effectFrame = -1;
                        pendingState = 0;

                        break;
                }

                break;

            case 1: // up
                
                switch (this.effectFrame) {
                
                 
                    case 0:
                        this.setFrameSequence(new int[] { 17 });
                        this.setSequenceIndex(0);
                        this.centerOn(posX, posY);
                        this.setOrientation(0);
                        break;

                    case 1:
                        this.setFrameSequence(new int[] { 16 });
                        this.setSequenceIndex(0);
                        // Up: the hitbox starts 10 pixels above the top and rises 10 pixels per
                        // paint.
                        this.setHitbox(posX, posY - 10, 22, 28);
                        g.drawRegion(sheet, 88, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 2:
                        this.setHitbox(hitX, hitY - 10, hitWidth, hitHeight);
                        g.drawRegion(sheet, 110, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 3:
                        this.setHitbox(hitX, hitY - 10, hitWidth, hitHeight);
                        g.drawRegion(sheet, 88, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);

                        break;

                    case 4:
                        this.setHitbox(hitX, hitY - 10, hitWidth, hitHeight);
                        g.drawRegion(sheet, 110, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 5:
                        this.setHitbox(hitX, hitY - 10, hitWidth, hitHeight);
                        g.drawRegion(sheet, 88, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                        break;
                    case 6:
                        this.setHitbox(hitX, hitY - 10, hitWidth, hitHeight);
                        g.drawRegion(sheet, 110, 84, hitWidth, hitHeight,
                            0, hitX - cx,
                            hitY - cy, 0);
                        break;

                    case 7:
                    case 8:
                    case 9: // fall through
                        this.setHitbox(0, 0, 0, 0);
                        this.setFrameSequence(new int[] { 7 });
                        this.setSequenceIndex(0);
                        break;

                    case 10:
                        effectFrame = -1;
                        pendingState = 0;

                        break;
                }

                break;
        }
    }

    /**
     * Starts an attack effect toward the enemy. All three idle checks must pass: no effect here
     * and no reaction on either sprite. The enemy must also share this sprite's row or column with
     * no blocking tile strictly between them. Tiles valued 1 to 40 block; 0, negatives and 41 or
     * more let the line through. The method applies no distance limit and only sets pendingState
     * and effectFrame; paint plays the effect. An enemy in neither the same row nor the same
     * column is ignored.
     */
    public final void startStrikeIfInLine(AnimatedSprite enemy, byte[][] collisionMap) {

        if (effectFrame != -1) {
            return;
        }

        if (actionFrame != -1) {
            return;
        }

        if (enemy.actionFrame != -1) {
            return;
        }

        // Up: a larger row means this sprite is below the enemy. collisionMap is indexed
        // [row][column].
        if (getRow() > enemy.getRow()) // N
        {
            if (getColumn() == enemy.getColumn()) {

                boolean lineClear = true;

                // Scans the rows strictly between the two sprites in this column: from row 5
                // toward row 2, it checks rows 4 and 3. Adjacent sprites scan nothing, so their
                // line is clear.
                for (int r = getRow() - 1; r > enemy.getRow(); r--) {

                    if ( (collisionMap[r][getColumn()] > 0 && collisionMap[r][getColumn()] < 41)) {
                        lineClear = false;
                    }
                }

                if (!lineClear) {
                    return;
                }

                this.pendingState = 1; // N
                effectFrame = 0;

            }

        } else if (getRow() == enemy.getRow() && getColumn() < enemy.getColumn()) // E
        {
            boolean lineClear = true;                  

            // Scans the columns strictly between the two sprites on this sprite's row.
            for (int c = getColumn() + 1; c < enemy.getColumn(); c++) {

                if ((collisionMap[getRow()][c] > 0
                     && collisionMap[getRow()][c] < 41)) {
                    lineClear = false;
                }
            }

            if (!lineClear) {
                return;
            }

            this.pendingState = 4; // E
            effectFrame = 0;
            
            
        } else if (getRow() < enemy.getRow() && getColumn() == enemy.getColumn()) // S
        {
           
            
            boolean lineClear = true;

            for (int r = getRow() + 1; r < enemy.getRow(); r++) {

                if ((collisionMap[r][getColumn()] > 0
                     && collisionMap[r][getColumn()] < 41)) {
                    lineClear = false;
                }
            }

            if (!lineClear) {
                return;
            }

            this.pendingState = 2; // S
            effectFrame = 0;
            
            
        } else if (getRow() == enemy.getRow() && getColumn() > enemy.getColumn()) // W
        {
            boolean lineClear = true;

            for (int c = getColumn() - 1; c > enemy.getColumn(); c--) {
                
                if ((collisionMap[getRow()][c] > 0
                     && collisionMap[getRow()][c] < 41)) {
                    lineClear = false;
                }
            }

            if (!lineClear) {
                return;
            }

            this.pendingState = 3; // W
            effectFrame = 0;
                    
        } else if (getRow() == enemy.getRow() && getColumn() == enemy.getColumn()) {
            
            

            // Same tile: pixel positions choose the facing. A sprite lower on screen strikes up,
            // and identical positions fall through to the right-hand case. No tile check is needed
            // here.
            if (posY > enemy.posY) {
                this.pendingState = 1; // N
            } else if (posY < enemy.posY) {
                this.pendingState = 2; // S
            } else if (posX > enemy.posX) {
                this.pendingState = 3; // W
            } else {
                this.pendingState = 4; // E
            }

            
                        
            effectFrame = 0;
        }
    }

    
    
    /**
     * Picks a walking direction toward the enemy and stores it in moveState. If the tile ahead is
     * non-zero it sets blocked to 0 instead. It uses the same idle guards as startStrikeIfInLine.
     * This method never sets blocked back to -1. Any non-zero tile blocks here, which is stricter
     * than the 1 to 40 rule used for striking.
     */
    public final void chooseMoveDirection(AnimatedSprite enemy, byte[][] collisionMap) {
        
        if (effectFrame != -1) {
            return;
        }

        if (actionFrame != -1) {
            return;
        }

        if (enemy.actionFrame != -1) {
            return;
        }
        
        // When the column gap is at least the row gap, vertical probes run first and horizontal
        // ones last; otherwise the order is reversed. A later probe that passes overwrites
        // moveState, so the larger gap's direction wins when its tile is free and the other axis
        // is the fallback. Example: an enemy 2 rows up and 5 columns left, with both ways free,
        // ends with moveState 3. If the later probe fails, moveState keeps the earlier choice or
        // its old value.
        if ( Math.abs(getRow() - enemy.getRow()) <= Math.abs(getColumn() 
            - enemy.getColumn())) {
            
            if (getRow() > enemy.getRow()) // N
            {
                
                
                
                // Up probe: the tile row holding posY + 22 - speed, tested at the feet band's left
                // and right pixels, posX + 2 and posX + 20. Example with posX 40, posY 60 and
                // speed 5: row 77 / 20 = 3, columns 2 and 3.
                if ((collisionMap[(posY + 22 - speed) / 20][(posX + 2) / 20] != 0
                     || collisionMap[(posY + 22 - speed) / 20][(posX + 22 - 2)
                        / 20] != 0)) {
                    this.blocked = 0;
                } else {
                    moveState = 1;
                }
            }

            if (getRow() < enemy.getRow()) // S
            {
                
                
                // Down probe: the row holding the band's bottom edge, posY + 28, pushed down by
                // speed.
                if ((collisionMap[(posY + 28 + speed) / 20][(posX + 2) / 20] != 0
                     || collisionMap[(posY + 28 + speed) / 20][(posX + 22 - 2) / 20] != 0)) {
                    this.blocked = 0;
                } else {
                    moveState = 2;
                }
            }

            if (getColumn() > enemy.getColumn()) // W
            {
                
                
                // Left probe: the column holding posX + 2 - speed, tested at the band's top and
                // bottom rows.
                if ((collisionMap[(posY + 22) / 20][(posX + 2 - speed) / 20] != 0
                     || collisionMap[(posY + 28) / 20][(posX + 2 - speed) / 20] != 0)) {
                    this.blocked = 0;
                } else {
                    moveState = 3;
                }
            }

            // Acts as the guard for the right probe below, which runs only when the enemy's column
            // is larger.
            if (getColumn() >= enemy.getColumn()) {
                return;
            }

            // Right probe: the column holding posX + 20 + speed.
            if ((collisionMap[(posY + 22) / 20][(posX + 22 - 2 + speed) / 20] != 0
                 || collisionMap[(posY + 28) / 20][(posX + 22 - 2 + speed) / 20] != 0)) {
                this.blocked = 0;
            } else {
               moveState = 4;
               
            }
            
        } else {
        
            // Horizontal probes run first here and vertical ones last, so a free vertical step
            // decides the result.
            if (getColumn() > enemy.getColumn()) // W
            {
                if ((collisionMap[(posY + 22) / 20][(posX + 2 - speed) / 20] != 0
                     || collisionMap[(posY + 28) / 20][(posX + 2 - speed) / 20] != 0)) {
                    this.blocked = 0;
                                        
                } else {
                    
                    moveState = 3;
                }
            }

            if (getColumn() < enemy.getColumn()) // E
            {
                if ((collisionMap[(posY + 22) / 20][(posX + 22 - 2 + speed) / 20] != 0
                     || collisionMap[(posY + 28) / 20][(posX + 22 - 2 + speed) / 20] != 0)) {
                    this.blocked = 0;
                    
                } else {
                    
                    moveState = 4;
                }
            }

            if (getRow() > enemy.getRow()) // N
            {
                if ((collisionMap[(posY + 22 - speed) / 20][(posX + 2) / 20] != 0
                     || collisionMap[(posY + 22 - speed) / 20][(posX + 22 - 2)
                        / 20] != 0)) {
                    this.blocked = 0;
                                        
                } else {                
                    
                    
                    moveState = 1;
                }
            }

            // Acts as the guard for the down probe below, which runs only when the enemy's row is
            // larger.
            if (getRow() >= enemy.getRow()) {
                return;
            }

            if ((collisionMap[(posY + 28 + speed) / 20][(posX + 2) / 20] != 0
                 || collisionMap[(posY + 28 + speed) / 20][(posX + 22 - 2) / 20] != 0)) {
                this.blocked = 0;
                
            } else {
            
                moveState = 2;
            }
        }
        
                
    }
    
    
}
