/*
 * Stand-in backend for the app on this machine: the real parse-server (on PostgreSQL) with what the
 * app's own backend added, namely its cloud functions (cloud/main.js), its class schemas, stand-in
 * auth adapters for the facebook and twitter sign-in, and the link host that turns a pad's deep
 * link into a web link. The app ids and keys match the app's settings (res/values/settings.xml).
 */
const express = require('express');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const schemas = require('./schemas');

const port = Number(process.env.PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;

/*
 * Sign-in services are not rebuilt: any account that brings an id and a token is taken. parse-server
 * keeps a built-in adapter's beforeFind (Twitter's asks Twitter for a code), so it is dropped here.
 */
const standInAuth = {
  validateOptions() {
    this.beforeFind = undefined;
  },
  validateAuthData(authData) {
    const token = authData.access_token || authData.auth_token;
    if (!authData.id || !token) {
      throw new Error('Stand-in sign-in needs an id and a token');
    }
    return Promise.resolve();
  },
  validateAppId() {
    return Promise.resolve();
  },
};

/* An 8x8 grey PNG: the picture of a stand-in sign-in account. */
const picture = Buffer.from(
  'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mOYhwMwDC0JAE16doHOStijAAAAAElFTkSuQmCC', 'base64');

async function main() {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/mydrumpad',
    appId: 'mydrumpad',
    clientKey: 'mydrumpad-client-key',
    masterKey: 'mydrumpad-master-key',
    serverURL,
    publicServerURL: `http://localhost:${port}/parse`,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'files' }),
    auth: { facebook: { module: standInAuth }, twitter: { module: standInAuth } },
    // As the hosted service the app was written for: uploaders' names are read by other users.
    enforcePrivateUsers: false,
    allowClientClassCreation: false,
  });
  await server.start();

  const app = express();
  app.use('/parse', server.app);

  // The link host: a web link for a pad's deep link, and that web link leads back to it.
  app.get('/links', (req, res) => {
    const deepLink = String(req.query.url || '');
    if (!deepLink.startsWith('mydrumpad://')) {
      return res.status(400).send('Not a deep link');
    }
    res.type('text/plain').send(`${req.protocol}://${req.get('host')}/links/open?url=${encodeURIComponent(deepLink)}`);
  });
  app.get('/links/open', (req, res) => {
    const deepLink = String(req.query.url || '');
    if (!deepLink.startsWith('mydrumpad://')) {
      return res.status(400).send('Not a deep link');
    }
    res.redirect(deepLink);
  });
  app.get('/links/picture/:account', (req, res) => res.type('image/png').send(picture));
  // The Twitter stand-in sends the app's Twitter API requests here: a user's profile.
  app.get('/links/twitter/1.1/users/show.json', (req, res) => {
    const screenName = String(req.query.screen_name || '');
    res.json({
      screen_name: screenName,
      profile_image_url: `${req.protocol}://${req.get('host')}/links/picture/${encodeURIComponent(screenName)}`,
    });
  });

  await new Promise((resolve) => app.listen(port, '127.0.0.1', resolve));
  await schemas.create(serverURL);
  console.log(`stub backend on ${serverURL}`);
}

main().catch((error) => {
  console.error(error);
  process.exit(1);
});
