// the particle class
public final class Particle {
    public int x, y, dx, dy;
    /**
     * life is the number of updates a particle lasts; Bullet.update marks it dead once age exceeds
     * it.
     */
    public int size, life, age;
    public boolean dead;

    public Particle() {
    }

    public Particle(int x, int y, int dx, int dy, int life) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.life = life;
    }
}
