import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the bullet class for special effects
public final class Bullet {
    /**
     * Effect bullets hold 25 particles; projectiles hold one.
     */
    private Particle[] particles;

    // bullet characteristics
    private byte active = 0;
    private Image image = null;
    private byte state, frame;
    private int width, height;
    private int damage, frames;
    boolean done = false;
    static boolean skillActive = false;
    private int type;

    public Bullet(final int type, final int x, final int y, final int dx, final int dy, final int life, final int state) {
        active = 0;
        particles = new Particle[25];

        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Particle();

            // The unsigned shift keeps r2 non-negative, so life is 0 to 3; dx and dy may be
            // negative, from -19 to 19.
            int r0 = Assets.random.nextInt(), r1 = Assets.random.nextInt(), r2 = Assets.random.nextInt() >>> 1;

            // set up particle
            particles[i].x = x;
            particles[i].y = y;
            particles[i].dx = r0 % 20;
            particles[i].dy = r1 % 20;
            particles[i].life = r2 % 4;

            // Image is still null in this constructor, so every effect particle gets a random size
            // of 0 to 4.
            if (image == null)
                particles[i].size = (Assets.random.nextInt() >>> 1) % 5;
        }
    }

    public Bullet(final int type, final Image image, int frames, final int x, final int y, final int dx, final int dy, final int life,
            final int damage, final byte range, final byte active) {
        this.type = type;
        this.active = active;
        this.frames = frames;
        this.damage = damage;
        this.image = image;

        particles = new Particle[1];
        particles[0] = new Particle(x, y, dx, dy, life);

        // get width and height
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
        this.state = 1;
    }

    // draw the bullet
    public final void draw(final Graphics g, final int offX, final int offY) {
        for (int i = 0; i < particles.length; i++) {
            if (!particles[i].dead) {
                if (image == null) {
                    // draw a filled circle if there's no image
                    g.fillArc(particles[i].x + offX, particles[i].y + offY, particles[i].size, particles[i].size, 0, 360);
                }
                else {
                    // draw the current frame of the image
                    g.setClip(particles[i].x + offX, particles[i].y + offY, width / frames, height);
                    g.drawImage(image, particles[i].x + offX - frame * (width / frames), particles[i].y + offY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    // update the bullet
    public final void update() {
        int alive = 0;

        for (int i = 0; i < particles.length; i++) {
            if (!particles[i].dead) {
                // move the particle
                particles[i].x += particles[i].dx;
                particles[i].y += particles[i].dy;
                // A particle moves once more on the tick it dies and is still counted alive, so
                // done is set a tick later.
                if (++particles[i].age > particles[i].life)
                    particles[i].dead = true;
                // update alive particle count
                alive++;

                // animate the frame only if the bullet has an image strip
                switch (state) {
                case 1: {
                    // frames must be nonzero here; the frame follows the global frame counter, not
                    // the particle's age.
                    frame = (byte) (Assets.frameCounter % frames);
                    break;
                }
                default: {
                    break;
                }
                }
            }
        }

        // if there are no alive particles then we are done with the bullet
        if (alive == 0)
            done = true;
    }

    // handle enemy collision, if there is a hit: damage the enemy,
    // and destroy it when its hp runs out
    public final void handleCollision(final Character enemy) {
        // check collision for player bullet
        if (type < 4 && !done && active == 1) {
            int damage = 0;

            // i advances only on a miss; a hit always returns, so the loop does not spin.
            for (int i = 0; i < particles.length;) {
                // particle's current position
                int px = particles[i].x, py = particles[i].y;
                // check The Bullet Rectangle's offset intersects the enemy
                if ((type == 0 ? (Assets.player.stance == 2 || !enemy.containsPoint(px + width / 4, py + 5)) : !enemy.intersects(px, py, width
                        / frames, height))
                        && (type == 0 ? (Assets.player.stance == 4 || !enemy.containsPoint(px + 5, py + height / 2))
                                : !enemy.intersects(px, py, width / frames, height))
                        && (type == 0 ? (Assets.player.stance == 3 || !enemy.containsPoint(px + width / 2 - 10, py + height / 2))
                                : !enemy.intersects(px, py, width / frames, height))
                        && (type == 0 ? (Assets.player.stance == 1 || !enemy.containsPoint(px + width / 4, py + height - 5))
                                : !enemy.intersects(px, py, width / frames, height))) {
                    i++;
                    continue;
                }

                // Only enemy types 1 to 9 and above 20 take damage; others still absorb the
                // bullet.
                if ((enemy.type < 10 & enemy.type > 0) | (enemy.type > 20)) {
                    int prevoffX = 0, prevoffY = 0;

                    if (type == 0)
                        done = true;

                    if (type == 2) {
                        prevoffX = enemy.offX;
                        prevoffY = enemy.offY;

                        // Type 2 moves the enemy 4 pixels away from the hit point, or 4 the other
                        // way when canMove fails.
                        if (enemy.offY < py + height / 2) {
                            if (iApp.game.canMove(enemy))
                                enemy.offY -= 4;
                            else
                                enemy.offY = prevoffY + 4;
                        }
                        if (enemy.offY > py + height / 2) {
                            if (iApp.game.canMove(enemy))
                                enemy.offY += 4;
                            else
                                enemy.offY = prevoffY - 4;
                        }
                        if (enemy.offX < px + width / 4) {
                            if (iApp.game.canMove(enemy))
                                enemy.offX -= 4;
                            else
                                enemy.offX = prevoffX + 4;
                        }
                        if (enemy.offX > px + width / 4) {
                            if (iApp.game.canMove(enemy))
                                enemy.offX += 4;
                            else
                                enemy.offX = prevoffX - 4;
                        }
                    }

                    // Damage is this bullet's damage minus the enemy's defence; at zero or
                    // less it becomes a random 10 to 19.
                    if ((damage = this.damage - enemy.defence) <= 0)
                        damage = 10 + (Assets.random.nextInt() >>> 1) % 10;

                    // reduce enemy hp
                    enemy.hp -= damage;

                    // Knockback applies only while the enemy is inside the map border, one
                    // 24-pixel tile in from the far edges, and is undone if the new spot is
                    // blocked.
                    if (enemy.offX > 0
                            && enemy.offX + enemy.frameWidth < iApp.game.mapCols * 24 - 24
                            && enemy.offY > 0
                            && enemy.offY + enemy.frameHeight < iApp.game.mapRows * 24 - 24) {
                        // push the enemy along the particle's direction
                        enemy.offX += particles[i].dx;
                        enemy.offY += particles[i].dy;

                        if (!iApp.game.canMove(enemy)) {
                            enemy.offX -= particles[i].dx;
                            enemy.offY -= particles[i].dy;
                        }
                    }

                    // if the enemy dies:
                    if (enemy.hp < 0) {
                        // set hp to zero to avoid problems
                        enemy.hp = 0;

                        // remove dead character and count down the remaining enemies
                        enemy.removed = true;
                        if (iApp.game.stage == 5)
                            iApp.game.enemiesLeft--;

                        // destroy enemy
                        iApp.game.rewardPlayerKill(enemy);

                        // special events...
                        if (enemy.type == 21)
                            iApp.game.bossDefeated = true;

                        if (enemy.type == 22)
                            iApp.game.bossDefeated = true;

                        if (enemy.type == 23)
                            Assets.showNotice(-1);
                    }
                    else {
                        // if the enemy survived: show damage
                        enemy.popupValue = damage;
                        enemy.popupTimer = 0;
                    }

                    // add a hit effect depending on the bullet type
                    if (type == 0)
                        Assets.addEffect(new Bullet(-1, Character.hitFrames[0], 2,
                                enemy.offX + enemy.frameWidth / 2 - Character.hitFrames[0].getWidth() / 4 - (enemy.type == 23 && enemy.state == 1 ? 43 : 0),
                                enemy.offY + enemy.frameHeight / 2 - Character.hitFrames[0].getHeight() / 4, 0, 0, 2, 0, (byte) 1, (byte) 0));
                    if (type == 1)
                        Assets.addEffect(new Bullet(-1, Character.hitFrames[2], 2,
                                enemy.offX + enemy.frameWidth / 2 - Character.hitFrames[2].getWidth() / 4 - (enemy.type == 23 && enemy.state == 1 ? 43 : 0),
                                enemy.offY + enemy.frameHeight / 2 - Character.hitFrames[2].getHeight() / 4, 0, 0, 2, 0, (byte) 1, (byte) 0));
                    if (type == 2)
                        Assets.addEffect(new Bullet(-1, Character.hitFrames[3], 2,
                                enemy.offX + enemy.frameWidth / 2 - Character.hitFrames[3].getWidth() / 4 - (enemy.type == 23 && enemy.state == 1 ? 43 : 0),
                                enemy.offY + enemy.frameHeight / 2 - Character.hitFrames[3].getHeight() / 4, 0, 0, 2, 0, (byte) 1, (byte) 0));
                }
                // only the first hit counts
                return;
            }
        }
    }

    // handle player collision for enemy bullet
    public final void handleCollisionAlt(final Character target) {
        // if there is a hit on the player: set the bullet to done,
        // and damage the player
        if (type >= 4 && !done && active == 1) {
            for (int i = 0; i < particles.length;) {
                // particle's current position
                int px = particles[i].x, py = particles[i].y;

                // check The Bullet Rectangle's offset intersects the character
                if (target.containsPoint(px + width / 4, py) || target.containsPoint(px, py + height / 2) || target.containsPoint(px + width / 2, py + height / 2)
                        || target.containsPoint(px + width / 4, py + height)) {
                }
                else {
                    i++;
                    continue;
                }

                // an enemy bullet is used up when it hits the player
                if (target.type == 0) {
                    done = true;
                }

                // was bullet from enemy - collide with player
                if (target.type == 0) {
                    // damage the player
                    target.hp -= 15;

                    // if the player dies:
                    if (target.hp < 0) {
                        // set hp to zero to avoid problems
                        target.hp = 0;

                        // remove dead character and end the game
                        target.removed = true;
                        Assets.showNotice(0);
                    }
                    else {
                        // if the player survived: show damage
                        target.popupValue = this.damage;
                        target.popupTimer = 0;
                    }

                    // add effect (collide with player):
                    Assets.addEffect(new Bullet(5, target.offX + target.frameWidth / 2, target.offY + target.frameHeight / 2, 20, 20, 25, 4));
                }

                // break from the loop
                break;
            }
        }
    }
}
