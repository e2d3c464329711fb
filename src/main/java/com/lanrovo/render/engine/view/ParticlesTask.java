package com.lanrovo.render.engine.view;

/** GL thread: hands the particle values to the engine and redraws. */
class ParticlesTask implements Runnable {
    private final RenderSurface rs;
    private final float[] particles;

    ParticlesTask(RenderSurface rs, float[] particles) {
        this.rs = rs;
        this.particles = particles;
    }

    @Override
    public void run() {
        if (rs.engine != null) {
            // The array is handed over uncopied, so changing it before this runs changes what the
            // engine gets.
            rs.engine.setParticles(particles);
        }
        rs.requestRender();
    }
}
